/*
 * Drives an infrared air-conditioner remote screen. It shows power, mode, temperature and fan
 * speed from a shared string map and sends commands as ApiService intents. onCreateView wires
 * every button to onClick, then asks the service for test candidate remote ids or for the current
 * state, depending on the map's isTest flag. Each request carries a Messenger around mHandler,
 * whose reply codes write reported values back into the map, redraw the view or show toasts. In
 * test mode, clicks and test-dialog results step through the candidate list by index until one is
 * saved under a name or the list wraps around.
 */
package com.zalvavel.smarthome.ir;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.Utils;
import com.quamera.wxapi.ApiService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class IRACFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; init looks up all child views through it, so it must be set
     * before init runs.
     */
    View view;

    /**
     * State for one controller, under keys such as deviceCode, controllerNumber, powerState,
     * modelType, temp and windSpeed. It is read when the view is built and on each click, and
     * mHandler overwrites the state keys in place when a successful reply arrives.
     */
    HashMap<String, String> controller;

    /**
     * Candidate remote ids from the test-mode list reply; null until that reply arrives.
     */
    ArrayList<String> rids;

    /**
     * Position in rids of the candidate being tried; set back to 0 after the last candidate is
     * passed.
     */
    private int ridsindex = 0;

    /**
     * Must be called before the view is created: init and onClick use the map with no null check,
     * while updateUI returns early when it is null.
     */
    public void setController(HashMap<String, String> controller) {
        this.controller = controller;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_irac, container, false);
        // init reads child views from view, so view is assigned first.
        init();
        return view;
    }

    /**
     * Binds the title, the back arrow and the eleven mode, fan and temperature buttons, then
     * starts the first service request.
     */
    void init() {
        ((TextView) view.findViewById(R.id.title)).setText(controller.get("controllerName"));

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Simulates a hardware back press by running the shell input command as a
                    // separate process; if the process cannot start, the error is only logged and
                    // the screen stays open.
                    Runtime.getRuntime().exec("input keyevent " +
                            KeyEvent.KEYCODE_BACK);
                } catch (IOException e) {
                    Log.e("Exception when doBack", e.toString());
                }
            }
        });
        sub1 = view.findViewById(R.id.showLayout_sub1);
        wendu = view.findViewById(R.id.showLayout_sub2);
        funcType = view.findViewById(R.id.mode_type);
        speedType = view.findViewById(R.id.speed_type);

        view.findViewById(R.id.btn_mode_power).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_auto).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_cool).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_hot).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_win).setOnClickListener(this);
        view.findViewById(R.id.btn_win_auto).setOnClickListener(this);
        view.findViewById(R.id.btn_win_small).setOnClickListener(this);
        view.findViewById(R.id.btn_win_middle).setOnClickListener(this);
        view.findViewById(R.id.btn_win_big).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_plus).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_minus).setOnClickListener(this);

        // isTest must equal "YES" exactly; a missing key or any other value selects the normal
        // state query.
        String isTest = controller.get("isTest");
        if (isTest != null && isTest.equals("YES")) {
            // actionService is created once and reused by later requests, so extras put on it here
            // stay on the Intent for later requests unless the same key is overwritten.
            if (actionService == null) {
                actionService = new Intent(getActivity(), ApiService.class);
            }
            actionService.setAction("get_test_remote_id");
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
            actionService.putExtra("brandID", controller.get("brandID"));
            // The Messenger lets the service post its replies to mHandler, where handleMessage
            // picks the branch by the what code.
            actionService.putExtra("messenger", new Messenger(mHandler));
            getActivity().startService(actionService);
        } else {
            if (actionService == null) {
                actionService = new Intent(getActivity(), ApiService.class);
            }
            actionService.setAction("get_controller_state");
            actionService.putExtra("barCode", controller.get("deviceCode"));
            actionService.putExtra("controllerNumber", controller.get("controllerNumber"));
            actionService.putExtra("messenger", new Messenger(mHandler));
            getActivity().startService(actionService);
        }
    }

    private ImageView funcType;
    private ImageView speedType;

    /**
     * In test mode every button does the same thing: it replays the current candidate and reopens
     * the test dialog. In normal mode it sends the complete state, not only the changed field,
     * built from the map plus this button's change.
     */
    @Override
    public void onClick(View view) {
        String isTest = controller.get("isTest");
        if (isTest != null && isTest.equals("YES")) {
            // Needs rids loaded by the 218 reply; before that, or after an empty list, a click
            // does nothing.
            if (rids == null || rids.isEmpty()) return;
            // The current candidate, passed through Utils.stringToInt and turned back into text
            // before sending. actionService is non-null here because init creates it in both
            // branches.
            String remoteId = Utils.stringToInt(rids.get(ridsindex).toString())+"";
            actionService.setAction("get_controller_test_power");
            actionService.putExtra("messenger", new Messenger(mHandler));
            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("remoteId", remoteId);
            getActivity().startService(actionService);

            showFunction(controller);
        } else {
            if (actionService == null) {
                actionService = new Intent(getActivity(), ApiService.class);
            }
            actionService.setAction("get_controller_action");
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("controllerNumber", controller.get("controllerNumber"));
            actionService.putExtra("messenger", new Messenger(mHandler));

            // Missing keys fall back to power "0", mode "2", temperature "25" and fan "0", so a
            // click works before any state reply has arrived.
            Object powerStateValue = controller.get("powerState");
            Object modelTypeValue = controller.get("modelType");
            Object tempValue = controller.get("temp");
            Object windSpeedValue = controller.get("windSpeed");
            String powerState = powerStateValue == null ? "0" : powerStateValue.toString();
            String modelType = modelTypeValue == null ? "2" : modelTypeValue.toString();
            String temp = tempValue == null ? "25" : tempValue.toString();
            String windSpeed = windSpeedValue == null ? "0" : windSpeedValue.toString();
            // Power flips between "0" and "1"; any other stored value is sent unchanged.
            if (view.getId() == R.id.btn_mode_power) {
                if (powerState.equals("0")) {
                    powerState = "1";
                } else if (powerState.equals("1")) {
                    powerState = "0";
                }
            } else if (view.getId() == R.id.btn_mode_auto) {
                // Mode codes match what updateUI draws: "0" cool, "1" hot, "2" auto, "3" win.
                modelType = "2";
            } else if (view.getId() == R.id.btn_mode_cool) {
                modelType = "0";
            } else if (view.getId() == R.id.btn_mode_hot) {
                modelType = "1";
            } else if (view.getId() == R.id.btn_mode_win) {
                modelType = "3";
            } else if (view.getId() == R.id.btn_mode_minus) {
                // A temp that is not a whole number makes parseInt throw NumberFormatException.
                int t = Integer.parseInt(temp);
                // For example "25" becomes "24", while "16" is sent as "16".
                if (t == 16) {//最低温度
                    temp = "16";
                } else {
                    t -= 1;
                    temp = "" + t;
                }
            } else if (view.getId() == R.id.btn_mode_plus) {
                int t = Integer.parseInt(temp);
                // For example "25" becomes "26", while "30" is sent as "30".
                if (t == 30) {//最高温度
                    temp = "30";
                } else {
                    t += 1;
                    temp = "" + t;
                }
            } else if (view.getId() == R.id.btn_win_auto) {
                // Fan codes: "0" auto, "1" small, "2" middle, "3" big, the same values updateUI
                // reads back.
                windSpeed = "0";
            } else if (view.getId() == R.id.btn_win_small) {
                windSpeed = "1";
            } else if (view.getId() == R.id.btn_win_middle) {
                windSpeed = "2";
            } else if (view.getId() == R.id.btn_win_big) {
                windSpeed = "3";
            }

            // The new values are only sent; the map keeps the old ones until a successful reply
            // writes the reported state back. So with temp 25, two plus clicks before any reply
            // both send 26.
            actionService.putExtra("powerState", powerState);
            actionService.putExtra("modelType", modelType);
            actionService.putExtra("temp", temp);
            actionService.putExtra("windSpeed", windSpeed);
            getActivity().startService(actionService);

            // Shown as soon as the request is started, before any reply.
            ToastUtils.showShort("红外已发出");
        }
    }

    private LinearLayout sub1;
    private TextView wendu;

    /**
     * Redraws from the map after mHandler stores a state reply. Only a powerState of "0" shows the
     * detail row and temperature, with mode and fan icons chosen by code; any other value hides
     * both. Mode or fan values outside "0" to "3" leave the previous icon in place.
     */
    void updateUI() {
        if (controller == null) return;
        if (controller.get("powerState").equals("0")) {
            sub1.setVisibility(View.VISIBLE);
            wendu.setVisibility(View.VISIBLE);

            String temp = controller.get("temp");
            String modelType = controller.get("modelType");
            String windSpeed = controller.get("windSpeed");

            // Appends the Celsius degree sign, so "25" shows as 25℃.
            wendu.setText(temp+"\u2103");
            if (modelType.equals("0")) {
                funcType.setImageResource(R.drawable.remote_air_mode_cool);
            } else if (modelType.equals("1")) {
                funcType.setImageResource(R.drawable.remote_air_mode_hot);
            } else if (modelType.equals("2")) {
                funcType.setImageResource(R.drawable.remote_air_mode_auto);
            } else if (modelType.equals("3")) {
                funcType.setImageResource(R.drawable.remote_air_mode_win);
            }
            if (windSpeed.equals("0")) {
                speedType.setImageResource(R.drawable.remote_air_speed_auto);
            } else if (windSpeed.equals("1")) {
                speedType.setImageResource(R.drawable.remote_air_speed_small);
            } else if (windSpeed.equals("2")) {
                speedType.setImageResource(R.drawable.remote_air_speed_middle);
            } else if (windSpeed.equals("3")) {
                speedType.setImageResource(R.drawable.remote_air_speed_big);
            }
        } else {
            sub1.setVisibility(View.GONE);
            wendu.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog for entering the controller name and saving the tested remote.
     *
     * @param controller
     */
    private void editControllerNameDialog(final HashMap<String, String> controller) {
        View diaView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);

        ((TextView) diaView.findViewById(R.id.message)).setText("请求输入遥控器名称");
        final EditText et = diaView.findViewById(R.id.edit);
        et.setText(controller.get("controllerName"));
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).setView(diaView).create();
        diaView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String controllerName = et.getText().toString();
                // isTrimEmpty treats whitespace-only text as empty, so a blank name shows a toast
                // and sends nothing; the dialog is dismissed in both cases.
                if (!StringUtils.isTrimEmpty(controllerName)) {
                    // Saves the candidate at ridsindex, the one tried last; the outcome comes back
                    // through mHandler.
                    String remoteId = Utils.stringToInt(rids.get(ridsindex).toString())+"";
                    // A fresh Intent, so none of the extras left on actionService are sent with
                    // the save.
                    Intent intent = new Intent(getActivity(), ApiService.class);
                    intent.setAction("get_controller_save");
                    intent.putExtra("messenger", new Messenger(mHandler));
                    intent.putExtra("deviceCode", controller.get("deviceCode"));
                    intent.putExtra("deviceTypeId", controller.get("controllerType"));
                    intent.putExtra("controllerName", controllerName);
                    intent.putExtra("remoteId", remoteId);
                    getActivity().startService(intent);
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                alertdialog.dismiss();
            }
        });
        diaView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Shown when a full pass through the candidates ends without a match; it offers only a close
     * button.
     */
    private void showNoPairDialog() {
        View diaView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_nopair, null);
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).setView(diaView).create();
        diaView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    private Intent actionService;

    /**
     * Built without a Looper, so it is bound to the thread that constructs the fragment and
     * handleMessage runs there. Codes 200 and 202 carry state, 214 a test-command result, 216 a
     * save result and 218 the candidate list; 201, 203, 215, 217 and 219 carry errors.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 200:
                    // Any obj other than a HashMap, null included, is treated as failure. Success
                    // needs stat "03"; then the four state keys are copied into the map before
                    // updateUI, so the view shows the reported state.
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap hashMap = (HashMap) msg.obj;
                        String rePowerState = hashMap.get("powerState").toString();
                        if (hashMap.get("stat").equals("03")) {
                            String temp = hashMap.get("temp").toString();
                            String windSpeed = hashMap.get("windSpeed").toString();
                            String modelType = hashMap.get("modelType").toString();
                            controller.put("temp", temp);
                            controller.put("powerState",rePowerState);
                            controller.put("modelType", modelType);
                            controller.put("windSpeed", windSpeed);
                            updateUI();
                        } else {
                            // Posted as 201 with no obj, so the toast shows only the generic error
                            // text with no exception message.
                            mHandler.sendEmptyMessageDelayed(201, 0);
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(201, 0);
                    }
                    break;
                case 201:
                    String state_error = "错误异常";
                    // When obj is an IOException, its message is appended to the generic text.
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        state_error += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(state_error);
                    break;
                case 202:
                    // Same as 200, except powerState is optional: when the reply lacks it, the
                    // stored value is kept.
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap hashMap = (HashMap) msg.obj;
                        Object rePowerState = hashMap.get("powerState");
                        if (hashMap.get("stat").equals("03")) {
                            String temp = hashMap.get("temp").toString();
                            String windSpeed = hashMap.get("windSpeed").toString();
                            String modelType = hashMap.get("modelType").toString();
                            controller.put("temp", temp);
                            if(rePowerState != null) {
                                controller.put("powerState", rePowerState.toString());
                            }
                            controller.put("modelType", modelType);
                            controller.put("windSpeed", windSpeed);
                            updateUI();
                        } else {
                            mHandler.sendEmptyMessageDelayed(201, 0);
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(201, 0);
                    }
                    break;
                case 215:
                case 203:
                    String action_error = "错误异常";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        action_error += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(action_error);
                    break;
                case 214:
                    // A null obj shows the generic error, stat "03" a sent confirmation, and any
                    // other stat the reply's stateMessage.
                    HashMap power = (HashMap) msg.obj;
                    ToastUtils.showShort(power == null ? "错误异常" : power.get("stat").equals("03") ? "红外已经发出" : "" + power.get("stateMessage"));
                    break;
                case 216:
                    // stat "03" confirms the save; any other stat shows stateMessage. A non-map
                    // obj goes on to 217, which then shows only the generic text.
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap hashMap = (HashMap) msg.obj;
                        if (hashMap.get("stat").equals("03")) {
                            ToastUtils.showShort("保存成功");
                        } else {
                            ToastUtils.showShort(hashMap.get("stateMessage") + "");
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(217, 0);
                    }
                    break;
                case 217:
                    String save_error = "错误异常";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        save_error += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(save_error);
                    break;
                case 218:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap hashMap = (HashMap) msg.obj;
                        if (hashMap.get("stat").equals("03")) {
                            // The result entry is read as Gson's LinkedTreeMap, the map type Gson
                            // builds for JSON objects parsed without a target class; its rids list
                            // replaces the field.
                            LinkedTreeMap result = (LinkedTreeMap) hashMap.get("result");
                            rids = (ArrayList<String>) result.get("rids");
                            // A missing or empty list leaves the test dialog closed, and later
                            // clicks then return early in onClick.
                            if (rids == null || rids.size() <= 0) {
                                ToastUtils.showShort("rids 数据异常");
                            } else {
                                showFunction(controller);
                            }
                        } else {
                            ToastUtils.showShort(hashMap.get("stateMessage") + "");
                        }
                    } else {
                        // Posted as 219 with no obj, so only the generic text is shown.
                        mHandler.sendEmptyMessageDelayed(219, 0);
                    }
                    break;
                case 219:
                    String test_power_error = "错误异常";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        test_power_error += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(test_power_error);
                    break;
            }
        }
    };

    /**
     * Opens the test dialog for the current candidate and acts on its status when it is dismissed.
     * Status 1 resends the current candidate and reopens the dialog, 2 opens the name dialog to
     * save it, and 3 moves to the next candidate; any other status ends the loop. Each new dialog
     * is opened from inside the dismiss listener, so the loop continues until the user saves,
     * leaves with another status or runs past the last candidate.
     */
    private void showFunction(final HashMap<String, String> controller) {
        // The candidates may arrive after the screen was left; there is then nothing to show.
        if (getActivity() == null) return;
        final IRTestControllerDialog dialogAlert = new IRTestControllerDialog(getActivity(), controller);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                switch (dialogAlert.status) {
                    case 1:
                        String remoteId = Utils.stringToInt(rids.get(ridsindex).toString())+"";
                        actionService.setAction("get_controller_test_power");
                        actionService.putExtra("messenger", new Messenger(mHandler));
                        actionService.putExtra("deviceTypeId", controller.get("controllerType"));
                        actionService.putExtra("deviceCode", controller.get("deviceCode"));
                        actionService.putExtra("remoteId", remoteId);
                        getActivity().startService(actionService);

                        showFunction(controller);
                        break;
                    case 2:
                        editControllerNameDialog(controller);
                        break;
                    case 3:
                        // With 3 candidates and ridsindex 2, the step gives 3, equal to the size,
                        // so the index goes back to 0 and the no-match dialog shows instead of a
                        // send. With ridsindex 0 the step gives 1, and candidate 1 is sent.
                        ridsindex += 1;
                        if (ridsindex == rids.size()) {
                            ridsindex = 0;
                            showNoPairDialog();
                        } else {
                            // remoteId is the variable declared in case 1; all cases of a switch
                            // share one block scope, so here it is assigned, not declared.
                            remoteId = Utils.stringToInt(rids.get(ridsindex).toString())+"";
                            actionService.setAction("get_controller_test_power");
                            actionService.putExtra("messenger", new Messenger(mHandler));
                            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
                            actionService.putExtra("deviceCode", controller.get("deviceCode"));
                            actionService.putExtra("remoteId", remoteId);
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
