/*
 * Shows an infrared TV remote screen and sends each key press to ApiService as an Intent, with
 * replies coming back to mHandler through a Messenger. In normal mode each button maps to a key
 * code string sent in the "kfid" extra of a "get_TV_controller_action" request. When the
 * controller map has isTest "YES", init asks the service for candidate remote ids, and the 218
 * reply stores them in rids. A loop of choice dialogs then tests power on the candidate at
 * ridsindex, saves it under a name, or moves to the next one. setController must be called before
 * the view is created, because init reads the map straight away.
 */
package com.zalvavel.smarthome.ir;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.Utils;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.WXDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class IRTVFragment extends Fragment implements View.OnClickListener {
    View view;
    HashMap<String, String> controller;
    WXDevice device;
    String pulse = "";
    /**
     * Turns service replies into toasts and dialogs. A HashMap obj is a server reply carrying
     * "stat" and "stateMessage". Any other obj is reposted as the matching error code with no obj:
     * 205 for 204 and 214, 217 for 216, and 219 for 218.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 214:
                case 204:
                    // A reply of the wrong type becomes an empty 205 message, so its toast shows
                    // only the generic error text and no exception message.
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                        Object stat = res.get("stat");
                        // "03" is the only stat taken as success. Any other value shows the
                        // server's stateMessage, and a missing one shows the text "null".
                        if (stat.equals("03")) {
                            ToastUtils.showShort("红外已经发出");
                        } else {
                            ToastUtils.showShort("" + res.get("stateMessage"));
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(205, 0);
                    }
                    break;
                case 215:
                case 205:
                    // An IOException obj adds its message to the toast: IOException("timeout")
                    // gives 错误异常timeout. Any other obj gives the bare 错误异常.
                    ToastUtils.showShort(msg.obj != null && msg.obj instanceof IOException ? ("错误异常" + ((IOException) msg.obj).getMessage()) : "错误异常");
                    break;
                case 216:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                        Object stat = res.get("stat");
                        if (stat.equals("03")) {
                            ToastUtils.showShort("保存成功");
                        } else {
                            ToastUtils.showShort("" + res.get("stateMessage"));
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(217, 0);
                    }
                    break;
                case 217:
                    ToastUtils.showShort(msg.obj != null && msg.obj instanceof IOException ? ("错误异常" + ((IOException) msg.obj).getMessage()) : "错误异常");
                    break;
                case 218:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                        Object stat = res.get("stat");
                        if (stat.equals("03")) {
                            // Nested JSON objects come back as Gson's LinkedTreeMap when parsed
                            // without a concrete type, so "result" is read as a map.
                            LinkedTreeMap<String, Object> result = (LinkedTreeMap) res.get("result");
                            // rids replaces any earlier list; each entry is later normalised with
                            // Utils.stringToInt before it is sent.
                            rids = (ArrayList<String>) result.get("rids");
                            if (rids != null && rids.size() > 0) {
                                // Opens the first choice dialog for the candidate at ridsindex.
                                showFunction(controller);
                            } else {
                                ToastUtils.showShort("rids 数据异常");
                            }
                        } else {
                            ToastUtils.showShort("" + res.get("stateMessage"));
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(219, 0);
                    }
                    break;
                case 219:
                    ToastUtils.showShort(msg.obj != null && msg.obj instanceof IOException ? ("错误异常" + ((IOException) msg.obj).getMessage()) : "错误异常");
                    break;
            }
        }
    };
    /**
     * Candidate remote ids, in the order the service returned them.
     */
    ArrayList<String> rids;
    /**
     * Index of the candidate being tried. It wraps back to 0 after the last one.
     */
    private int ridsindex = 0;
    /**
     * One Intent, created lazily and re-filled for each request. Extras from earlier requests stay
     * on it, because putExtra only replaces keys with the same name.
     */
    private Intent actionService;

    /**
     * The map must be set before onCreateView. It supplies controllerName, isTest, deviceCode,
     * controllerType, brandID and controllerNumber.
     */
    public void setController(HashMap<String, String> controller) {
        this.controller = controller;
    }

    public void setDevice(WXDevice device) {
        this.device = device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks up views in the inflated layout, so the layout must be inflated first.
        view = inflater.inflate(R.layout.fragment_irtv, container, false);
        init();
        return view;
    }

    void init() {
        ((TextView) view.findViewById(R.id.title)).setText(controller.get("controllerName"));
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The BACK key is sent through the shell so it is handled like a hardware
                    // back press.
                    Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
                } catch (IOException e) {
                    Log.e("Exception when doBack", e.toString());
                }
            }
        });
        view.findViewById(R.id.btn_mode_power).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_input).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_menu).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_back).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_home).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_plus).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_minus).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_mute).setOnClickListener(this);
        view.findViewById(R.id.center).setOnClickListener(this);
        view.findViewById(R.id.left).setOnClickListener(this);
        view.findViewById(R.id.up).setOnClickListener(this);
        view.findViewById(R.id.down).setOnClickListener(this);
        view.findViewById(R.id.right).setOnClickListener(this);
        // Test mode starts the candidate fetch here, and the 218 reply then opens the test dialog.
        String isTest = controller.get("isTest");
        if (isTest != null && isTest.equals("YES")) {
            if (actionService == null) {
                actionService = new Intent(getActivity(), ApiService.class);
            }
            actionService.setAction("get_test_remote_id");
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
            actionService.putExtra("brandID", controller.get("brandID"));
            // The Messenger lets ApiService post its reply to mHandler.
            actionService.putExtra("messenger", new Messenger(mHandler));
            getActivity().startService(actionService);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // In test mode every button tests power on the current candidate instead of its own key.
        // Until rids have arrived with reply 218, or when none came, it does nothing.
        String isTest = controller.get("isTest");
        if (isTest != null && isTest.equals("YES")) {
            if (rids == null || rids.isEmpty()) return;
            // The id passes through Utils.stringToInt and is turned back into text with "" +.
            String rid = "" + Utils.stringToInt(rids.get(ridsindex).toString());
            actionService.setAction("get_controller_test_power");
            actionService.putExtra("messenger", new Messenger(mHandler));
            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("remoteId", rid);
            getActivity().startService(actionService);
            // Reopens the choice dialog so the user can test again, save, or move on.
            showFunction(controller);
            return;
        }
        // Reset so that a view id not listed below leaves pulse empty and sends nothing.
        pulse = "";
        switch (v.getId()) {
            case R.id.btn_mode_power:
                pulse = "1";
                break;
            case R.id.btn_mode_input:
                pulse = "111";
                break;
            case R.id.btn_mode_menu:
                pulse = "45";
                break;
            case R.id.btn_mode_back:
                pulse = "116";
                break;
            case R.id.btn_mode_home:
                pulse = "136";
                break;
            case R.id.btn_mode_plus:
                pulse = "50";
                break;
            case R.id.btn_mode_minus:
                pulse = "51";
                break;
            case R.id.btn_mode_mute:
                pulse = "106";
                break;
            case R.id.center:
                pulse = "42";
                break;
            case R.id.left:
                pulse = "48";
                break;
            case R.id.up:
                pulse = "46";
                break;
            case R.id.down:
                pulse = "47";
                break;
            case R.id.right:
                pulse = "49";
                break;
        }
        if (pulse.equals("")) {
            return;
        }
        if (actionService == null) {
            actionService = new Intent(getActivity(), ApiService.class);
        }
        actionService.setAction("get_TV_controller_action");
        actionService.putExtra("deviceCode", controller.get("deviceCode"));
        // Normal mode names the remote by controllerNumber and the key by kfid, while test
        // requests use deviceTypeId and remoteId.
        actionService.putExtra("controllerNumber", controller.get("controllerNumber"));
        actionService.putExtra("kfid", pulse);
        actionService.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(actionService);
    }

    /**
     * Asks for a name, filled in with the current controllerName. Yes sends "get_controller_save"
     * for the candidate at ridsindex on a fresh Intent, and the reply goes to mHandler. Both
     * buttons close the dialog.
     */
    private void editControllerNameDialog(HashMap<String, String> controller) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        ((TextView) v.findViewById(R.id.message)).setText("请求输入遥控器名称");
        EditText et = v.findViewById(R.id.edit);
        et.setText(controller.get("controllerName"));
        AlertDialog dialogAlert = new AlertDialog.Builder(getActivity()).setView(v).create();
        v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et.getText().toString();
                // isTrimEmpty treats whitespace as empty, so "  " shows the toast and nothing is
                // saved.
                if (!StringUtils.isTrimEmpty(content)) {
                    String rid = "" + Utils.stringToInt(rids.get(ridsindex).toString());
                    Intent intent = new Intent(getActivity(), ApiService.class);
                    intent.setAction("get_controller_save");
                    intent.putExtra("messenger", new Messenger(mHandler));
                    intent.putExtra("deviceCode", controller.get("deviceCode"));
                    intent.putExtra("deviceTypeId", controller.get("controllerType"));
                    intent.putExtra("controllerName", content);
                    intent.putExtra("remoteId", rid);
                    getActivity().startService(intent);
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                // The dialog is dismissed whether or not the name was sent.
                dialogAlert.dismiss();
            }
        });
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });
        dialogAlert.show();
    }

    /**
     * Shown once every candidate has been tried without a save. It has only a close button.
     */
    private void showNoPairDialog() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_nopair, null);
        AlertDialog dialogAlert = new AlertDialog.Builder(getActivity()).setView(v).create();
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAlert.dismiss();
            }
        });
        dialogAlert.show();
    }

    /**
     * Shows a new IRTestControllerDialog and acts on its status when it is dismissed. The test and
     * next choices open another dialog, so the loop continues until a save, a wrap past the last
     * candidate, or a dismissal without a choice.
     */
    private void showFunction(HashMap<String, String> controller) {
        // The candidates may arrive after the screen was left; there is then nothing to show.
        if (getActivity() == null) return;
        final IRTestControllerDialog dialogAlert = new IRTestControllerDialog(getActivity(), controller);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog sets status just before it dismisses itself. A dismissal without a
                // tap leaves status at -1, which matches no case and ends the loop.
                switch (dialogAlert.status) {
                    case 1://测试电源按键是否可用
                        String rid = "" + Utils.stringToInt(rids.get(ridsindex).toString());
                        actionService.setAction("get_controller_test_power");
                        actionService.putExtra("messenger", new Messenger(mHandler));
                        actionService.putExtra("deviceTypeId", controller.get("controllerType"));
                        actionService.putExtra("deviceCode", controller.get("deviceCode"));
                        actionService.putExtra("remoteId", rid);
                        getActivity().startService(actionService);
                        showFunction(controller);
                        break;
                    case 2://保存
                        editControllerNameDialog(controller);
                        break;
                    case 3://下一个
                        // With three rids, moving from index 2 gives 3, which equals the size. The
                        // index then resets to 0 and the no-pair dialog replaces the loop.
                        ridsindex++;
                        if (ridsindex == rids.size()) {
                            ridsindex = 0;
                            showNoPairDialog();//对码失败
                        } else {
                            String rid1 = "" + Utils.stringToInt(rids.get(ridsindex).toString());
                            actionService.setAction("get_controller_test_power");
                            actionService.putExtra("messenger", new Messenger(mHandler));
                            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
                            actionService.putExtra("deviceCode", controller.get("deviceCode"));
                            actionService.putExtra("remoteId", rid1);
                            getActivity().startService(actionService);
                            showFunction(controller);
                        }
                        break;
                }
            }
        });
        dialogAlert.show();
    }
}
