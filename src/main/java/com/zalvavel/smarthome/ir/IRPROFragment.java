/*
 * Shows a projector-style IR remote screen for one controller described by a string map, and sends
 * each button press to ApiService as a started-service Intent whose Messenger routes replies back
 * to mHandler, which reports them with toasts. When the map's isTest value is YES, the screen runs
 * a pairing test instead: init asks the service for candidate remote ids, the 218 reply stores
 * them in rids and opens a test dialog, and the dialog's result resends the code, advances
 * ridsindex, or opens a naming dialog that saves the current candidate. setController must run
 * before the view is created, because init reads the map at once.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class IRPROFragment extends Fragment implements View.OnClickListener {
    /**
     * Descriptor map supplied through setController; the keys read here are controllerName,
     * isTest, deviceCode, controllerType, brandID and controllerNumber.
     */
    HashMap<String, String> controller;
    /**
     * Candidate remote ids taken from the 218 reply; stays null until that reply succeeds, which
     * the test-mode click path checks for.
     */
    ArrayList<String> rids;
    View view;

    /**
     * Created without a Looper, so it is bound to the thread that constructs the fragment; every
     * ApiService request passes it inside a Messenger, so replies and the error codes it posts to
     * itself are handled here. Cases come in pairs: each success code forwards to its error code
     * when obj is not a HashMap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 214:
                case 204:
                    // A non-map reply is handed on to 205 with no obj, so only the generic error
                    // text is shown.
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        mHandler.sendEmptyMessageDelayed(205, 0);
                    } else {
                        HashMap<String, Object> result = (HashMap) msg.obj;
                        // Only stat 03 counts as success; any other value also goes to 205 without
                        // obj, so the service's own message is not shown here.
                        if (result.get("stat").equals("03")) {
                            ToastUtils.showShort("红外已经发出");
                        } else {
                            mHandler.sendEmptyMessageDelayed(205, 0);
                        }
                    }
                    break;
                case 215:
                case 205:
                    String errorMsg1 = "错误异常";
                    Object obj = msg.obj;
                    if (obj != null) {
                        // Only an IOException adds detail: its message is appended to the fixed
                        // error text, and any other obj gives the bare text.
                        if (obj instanceof IOException) {
                            errorMsg1 = "错误异常" + ((IOException) msg.obj).getMessage();
                        }
                    }
                    ToastUtils.showShort(errorMsg1);
                    break;
                // Unlike 204 and 214, a non-03 stat here shows the service's stateMessage instead
                // of the generic error.
                case 216:
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        mHandler.sendEmptyMessageDelayed(217, 0);
                    } else {
                        HashMap<String, Object> result = (HashMap) msg.obj;
                        if (result.get("stat").equals("03")) {
                            ToastUtils.showShort("保存成功");
                        } else {
                            // The empty-string prefix turns a missing stateMessage into the text
                            // null rather than throwing.
                            ToastUtils.showShort("" + result.get("stateMessage"));
                        }
                    }
                    break;
                case 217:
                    String errorMsg2 = "错误异常";
                    Object obj2 = msg.obj;
                    if (obj2 != null) {
                        if (obj2 instanceof IOException) {
                            errorMsg2 = "错误异常" + ((IOException) msg.obj).getMessage();
                        }
                    }
                    ToastUtils.showShort(errorMsg2);
                    break;
                // Its result map carries the candidate list under rids; on success the test dialog
                // opens for the candidate at ridsindex.
                case 218:
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        mHandler.sendEmptyMessageDelayed(219, 0);
                    } else {
                        HashMap<String, Object> result = (HashMap) msg.obj;
                        if (result.get("stat").equals("03")) {
                            LinkedTreeMap re = (LinkedTreeMap) result.get("result");
                            rids = (ArrayList) re.get("rids");

                            // An empty or missing list opens no dialog, so test-mode button
                            // presses stay inert.
                            if (rids != null && rids.size() > 0) {
                                showFunction(controller);
                            } else {
                                ToastUtils.showShort("rids 数据异常");
                            }
                        } else {
                            ToastUtils.showShort("" + result.get("stateMessage"));
                        }
                    }
                    break;
                case 219:
                    String errorMsg = "错误异常";
                    Object obj3 = msg.obj;
                    if (obj3 != null) {
                        if (obj3 instanceof IOException) {
                            errorMsg = "错误异常" + ((IOException) msg.obj).getMessage();
                        }
                    }
                    ToastUtils.showShort(errorMsg);
                    break;
            }
        }
    };
    /**
     * One Intent reused for most service calls; because putExtra accumulates, extras set for an
     * earlier action, such as brandID or kfid, are still on it when a later action is sent.
     */
    private Intent actionService;
    /**
     * Position in rids of the candidate being tested; advanced by the test dialog's status 3 and
     * set back to 0 after the last candidate.
     */
    private int ridsindex = 0;

    /**
     * Must be called before onCreateView, because init and onClick read the map without a null
     * check.
     */
    public void setController(HashMap<String, String> controller) {
        this.controller = controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_irprojector, container, false);
        init();
        return view;
    }

    /**
     * Binds every remote button to onClick and, in test mode, starts the candidate-id request; the
     * list reaches rids only later, through handler case 218.
     */
    void init() {
        ((TextView) view.findViewById(R.id.title)).setText(controller.get("controllerName"));
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Injects the BACK key through the shell, so the press goes through the
                    // normal back handling.
                    Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
                } catch (IOException e) {
                    Log.e("Exception when doBack", e.toString());
                }
            }
        });
        view.findViewById(R.id.center).setOnClickListener(this);

        view.findViewById(R.id.up).setOnClickListener(this);
        view.findViewById(R.id.down).setOnClickListener(this);
        view.findViewById(R.id.left).setOnClickListener(this);
        view.findViewById(R.id.right).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_power).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_menu).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_back).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_plus_vol).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_minus_vol).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_plus_zoom).setOnClickListener(this);
        view.findViewById(R.id.btn_mode_minus_zoom).setOnClickListener(this);

        String isTest = controller.get("isTest");
        if (isTest != null && isTest.equals("YES")) {
            // Test-mode paths later use actionService without a null check and rely on it being
            // created here.
            if (actionService == null) {
                actionService = new Intent(getActivity(), ApiService.class);
            }
            actionService.setAction("get_test_remote_id");
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
            actionService.putExtra("brandID", controller.get("brandID"));
            actionService.putExtra("messenger", new Messenger(mHandler));
            getActivity().startService(actionService);
        }

    }

    @Override
    public void onClick(View v) {
        // In test mode every button does the same thing: it sends the test code for the current
        // candidate and reopens the test dialog. Until a 218 reply has filled rids, or when it
        // brought none, it does nothing. actionService was created in init.
        String isTest = controller.get("isTest");
        if (isTest != null && isTest.equals("YES")) {
            if (rids == null || rids.isEmpty()) return;
            String remoteId = "" + Utils.stringToInt(rids.get(ridsindex).toString());
            actionService.setAction("get_controller_test_power");
            actionService.putExtra("messenger", new Messenger(mHandler));
            actionService.putExtra("deviceTypeId", controller.get("controllerType"));
            actionService.putExtra("deviceCode", controller.get("deviceCode"));
            actionService.putExtra("remoteId", remoteId);
            getActivity().startService(actionService);
            showFunction(controller);
            return;
        }
        // Outside test mode each button maps to a fixed kfid string; a view not listed here keeps
        // the empty id.
        String id = "";
        switch (v.getId()) {
            case R.id.center:
                id = "42";
                break;
            case R.id.up:
                id = "46";
                break;
            case R.id.down:
                id = "47";
                break;
            case R.id.left:
                id = "48";
                break;
            case R.id.right:
                id = "49";
                break;

            case R.id.btn_mode_power:
                id = "1";
                break;
            case R.id.btn_mode_menu:
                id = "45";
                break;
            case R.id.btn_mode_back:
                id = "116";
                break;
            case R.id.btn_mode_plus_vol:
                id = "50";
                break;
            case R.id.btn_mode_minus_vol:
                id = "51";
                break;
            case R.id.btn_mode_plus_zoom:
                id = "2807";
                break;
            case R.id.btn_mode_minus_zoom:
                id = "2812";
                break;
        }
        // Needed outside test mode, where init did not create the Intent.
        if (actionService == null) {
            actionService = new Intent(getActivity(), ApiService.class);
        }
        // Addresses the saved remote by controllerNumber rather than by a candidate from rids.
        actionService.setAction("get_TV_controller_action");
        actionService.putExtra("deviceCode", controller.get("deviceCode"));
        actionService.putExtra("controllerNumber", controller.get("controllerNumber"));
        actionService.putExtra("kfid", id);
        actionService.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(actionService);
    }

    /**
     * Asks for a name and saves the candidate at ridsindex under it, using a fresh Intent rather
     * than actionService, so no earlier extras ride along. The field starts prefilled with the
     * current controllerName.
     */
    private void editControllerNameDialog(final HashMap<String, String> controller) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        TextView title = v.findViewById(R.id.message);
        title.setText("请求输入遥控器名称");
        final EditText et = v.findViewById(R.id.edit);
        et.setText(controller.get("controllerName"));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();

        v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et.getText().toString();
                // A blank or whitespace-only name sends nothing and shows a toast; the dialog
                // closes either way.
                if (!StringUtils.isTrimEmpty(name)) {
                    String remoteId = "" + Utils.stringToInt(rids.get(ridsindex).toString());
                    Intent serviceIntent = new Intent(getActivity(), ApiService.class);
                    serviceIntent.setAction("get_controller_save");
                    serviceIntent.putExtra("messenger", new Messenger(mHandler));
                    serviceIntent.putExtra("deviceCode", controller.get("deviceCode"));
                    serviceIntent.putExtra("deviceTypeId", controller
                            .get("controllerType"));
                    serviceIntent.putExtra("controllerName", name);
                    serviceIntent.putExtra("remoteId", remoteId);
                    getActivity().startService(serviceIntent);
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                dialog.dismiss();
            }
        });

        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shown once every candidate in rids has been rejected; its only control closes it.
     */
    private void showNoPairDialog() {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_nopair, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v)
                .create();
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the test dialog for the current candidate and acts on its status once it is dismissed.
     * Statuses 1 and 3 call showFunction again, so the dialog keeps reappearing until the user
     * picks 2, runs past the last candidate, or leaves with a status the switch ignores, such as
     * -1.
     */
    private void showFunction(final HashMap<String, String> controller) {
        // The candidates may arrive after the screen was left; there is then nothing to show.
        if (getActivity() == null) return;
        final IRTestControllerDialog dialogAlert =
                new IRTestControllerDialog(getActivity(), controller);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (dialogAlert.status) {
                    // Repeats the test code for the same candidate, then reopens the dialog.
                    case 1:
                        String remoteId = "" + Utils.stringToInt(rids.get(ridsindex).toString());
                        actionService.setAction("get_controller_test_power");
                        actionService.putExtra("messenger", new Messenger(mHandler));
                        actionService.putExtra("deviceTypeId", controller.get("controllerType"));
                        actionService.putExtra("deviceCode", controller.get("deviceCode"));
                        actionService.putExtra("remoteId", remoteId);
                        getActivity().startService(actionService);
                        showFunction(controller);
                        break;
                    // Saving goes through the naming dialog, and the test dialog is not reopened.
                    case 2:
                        editControllerNameDialog(controller);
                        break;
                    // Moves to the next candidate. Example: with three rids and ridsindex at 2,
                    // the increment gives 3, which equals the size, so the index returns to 0, the
                    // no-pair dialog opens and no code is sent.
                    case 3:
                        ridsindex++;
                        if (ridsindex == rids.size()) {
                            ridsindex = 0;
                            showNoPairDialog();
                            return;
                        }
                        remoteId = "" + Utils.stringToInt(rids.get(ridsindex).toString());
                        actionService.setAction("get_controller_test_power");
                        actionService.putExtra("messenger", new Messenger(mHandler));
                        actionService.putExtra("deviceTypeId", controller.get("controllerType"));
                        actionService.putExtra("deviceCode", controller.get("deviceCode"));
                        actionService.putExtra("remoteId", remoteId);
                        getActivity().startService(actionService);
                        showFunction(controller);
                        break;
                    case -1:
                        break;
                }
            }
        });
        dialogAlert.show();
    }
}
