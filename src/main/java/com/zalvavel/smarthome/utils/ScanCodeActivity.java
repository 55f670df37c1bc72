/*
 * Turns a scanned or typed code into a gateway or device onboarding request. Camera text reaches
 * analyzeCallback, and typed text reaches editDialog, which both pick a path by the text's length
 * or content: a direct LifeMainApis share call, an ApiService "bind_gateway_by_code" request, or
 * an ApiService "check_barcode" request. ApiService replies come back as Messages on mHandler
 * through the Messenger put in each intent. Successful checks lead on to DeviceAddDialog, then to
 * a room-list add ("add_barcode") or an account add ("add_barcode_to_user"). verifyDialog,
 * dialogAdd and isRepeatScan are shared between the request starters and the reply handlers;
 * isRepeatScan decides whether the camera preview is resumed after each outcome.
 */
package com.zalvavel.smarthome.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DeviceAddDialog;
import com.zalvavel.smarthome.devices.DeviceAddGatewayActivity;
import com.zalvavel.smarthome.devices.DeviceRoomsDialog;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.zxing.CaptureFragment;
import com.zxing.CodeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions callbacks so the camera permission answer, forwarded from
 * onRequestPermissionsResult, is delivered to onPermissionsGranted or onPermissionsDenied.
 */
public class ScanCodeActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * True when the current request came from the camera, or from a typed 22-character code while
     * the scanner runs.
     * Result handlers call captureFragment.continuePreview() only while this is set, so the
     * scanner resumes after each reply.
     */
    public boolean isRepeatScan = false;
    /**
     * Stays null until the camera permission is held, then is created in onCreate or
     * onPermissionsGranted. The typed 22-character path sets isRepeatScan from whether this is
     * non-null, so continuePreview is not called before a scanner exists.
     */
    private CaptureFragment captureFragment;
    /**
     * Torch state of this screen. Each screen opens the camera anew with the torch off, so a new
     * screen starts with it off.
     */
    public boolean isOpen = false;

    /**
     * Sets the header from the "title" extra and wires the back and manual-entry buttons before
     * the permission check, so codes can be typed even when the scanner is never mounted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        ((TextView) this.findViewById(R.id.func_title)).setText(getIntent().getStringExtra("title"));
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.findViewById(R.id.addById).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog();
            }
        });
        // With the permission held, the fragment gets the my_camera layout and analyzeCallback,
        // then replaces the contents of fl_my_container. The torch button's listener is only set
        // on this branch, so it has no listener without a scanner.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Log.i("camerakkk", "开始扫码，有权限");
            captureFragment = new CaptureFragment();
            CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
            captureFragment.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
            initView();
        } else {
            // The scanner is not mounted on this branch; that only happens later in
            // onPermissionsGranted.
            initPermission();
        }

    }

    /**
     * Requests whatever array CheckPermissionUtils.checkPermission returns, with request code 100,
     * when the array is non-empty. When it is empty nothing is requested and nothing is mounted in
     * this pass. The answer comes back through onRequestPermissionsResult.
     */
    private void initPermission() {
        String[] mPermissionList = CheckPermissionUtils.checkPermission(this);
        if (mPermissionList.length == 0) {
            Log.i("camerakkk", "我权限了");
        } else {
            Log.i("camerakkk", "我没有权限了");
            ActivityCompat.requestPermissions(this, mPermissionList, 100);
        }
    }

    /**
     * Each click passes the opposite of isOpen to CodeUtils.isLightEnable and stores it, giving
     * off, on, off on three clicks. isOpen is the only record of the torch state here, so it is
     * read before the call.
     */
    private void initView() {
        this.findViewById(R.id.splash_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    CodeUtils.isLightEnable(true);
                    isOpen = true;
                } else {
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                }
            }
        });
    }

    /**
     * Refuses before building any dialog when DataUtils.getCurGateWay() is null. The code is
     * tested for blankness after trimming but its length is taken untrimmed. Blank text or fewer
     * than 12 characters gives a toast and keeps the dialog open. Exactly 22 characters binds a
     * gateway, and 12–21 or 23 and more starts a device check.
     */
    private void editDialog() {
        if (DataUtils.getCurGateWay() == null) {
            ToastUtils.showShort("当前没有可用的网关");
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText et = view.findViewById(R.id.edit);
        final AlertDialog alertdialog = new AlertDialog.Builder(this)
                .setView(view).create();
        TextView mes = view.findViewById(R.id.message);
        mes.setText("请输入想添加的设备条码");
        view.findViewById(R.id.yes)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String barCode = et.getText().toString();
                        if (StringUtils.isTrimEmpty(barCode)) {
                            ToastUtils.showShort("请输入设备编码!");
                            return;
                        } else if (barCode.length() < 12) {
                            ToastUtils.showShort("请输入设备编码不正确");
                            return;
                        }

                        // Reset first so a typed device code never resumes the scanner in the
                        // reply handlers. Only the 22-character branch sets the flag again.
                        isRepeatScan = false;
                        //验证网关
                        if (barCode != null && barCode.length() == 22) {
                            isRepeatScan = captureFragment != null;
                            startAddGateWayAndHongWai(barCode);
                        } else {//添加设备
                            startAddDeviceToGateWay(barCode);
                        }
                        // Only the input dialog closes here; the request has already shown
                        // verifyDialog, which the reply handler dismisses.
                        alertdialog.dismiss();

                    }
                });
        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Built once and reused. Later calls replace its bar code with setBarCode and install a fresh
     * listener that captures the new barCode.
     */
    private DeviceRoomsDialog roomsDialog;

    /**
     * On an item pick it re-checks the gateway, shows dialogAdd and starts ApiService
     * "add_barcode" with DataUtils.mainGatewayID, the bar code, the item's roomId and a Messenger
     * to mHandler. The room dialog is dismissed whether or not the request was sent.
     */
    private void showRoomListDialog(String barCode) {
        if (roomsDialog == null) {
            roomsDialog = new DeviceRoomsDialog(this, barCode);
        }
        roomsDialog.setBarCode(barCode);
        roomsDialog.setOnClickItemListener(new DeviceRoomsDialog.OnClickItemListener() {
            @Override
            public void onClick(DialogInterface dialog, HashMap<String, Object> item) {
                if (DataUtils.getCurGateWay() == null) {
                    ToastUtils.showLong("请先添加网关在操作");
                } else {
                    dialogAdd = ProgressDialog.show(ScanCodeActivity.this, "", "正在添加设备...");
                    Intent intent = new Intent(ScanCodeActivity.this, ApiService.class);
                    intent.setAction("add_barcode");
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("barCode", barCode);
                    // The item map's "roomId" value must be a String or this cast throws
                    // ClassCastException.
                    intent.putExtra("roomId", (String) item.get("roomId"));
                    intent.putExtra("messenger", new Messenger(mHandler));
                    startService(intent);
                }
                roomsDialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        roomsDialog.show();
    }

    /**
     * Progress dialog shared by the bind and check paths, which create it lazily and re-show it
     * afterwards. startAddCodeGateWay replaces the reference with a new dialog each time.
     */
    private ProgressDialog verifyDialog;
    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread's Looper. ApiService replies and the posted LifeMainApis callbacks therefore touch
     * views and dialogs on the UI thread. In the cases below, even what codes cast obj to HashMap
     * and odd ones cast it to IOException.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A map whose "stat" is "03" opens the add notice for its "barCode" and does not
                // resume the scanner here, because showAddNoticeDialog does that when the notice
                // closes. A null map or any other stat toasts and resumes the preview when
                // isRepeatScan is set.
                case 180:
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    HashMap checkResult = (HashMap) msg.obj;
                    //验证成功,添加到房间
                    if (checkResult != null && checkResult.get("stat").equals("03")) {
                        showAddNoticeDialog(checkResult.get("barCode").toString());
                    } else {
                        ToastUtils.showShort(checkResult == null ? "验证失败" : "验证失败," + checkResult.get("stateMessage").toString());
                        if (isRepeatScan) {
                            captureFragment.continuePreview();
                        }
                    }
                    break;

                // A null exception still yields the generic toast. The scanner resumes before the
                // toast so scanning can go on at once.
                case 181:
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    if (isRepeatScan) {
                        captureFragment.continuePreview();
                    }
                    IOException checkError = (IOException) msg.obj;
                    ToastUtils.showShort(checkError == null ? "验证失败" : "验证失败," + checkError.getMessage());

                    break;
                // Only this case and 101 dismiss dialogAdd. Stat "03" leads to successDialog, any
                // other stat toasts the stateMessage, and a null map toasts a generic error. The
                // scanner is not touched here.
                case 100:
                    if (dialogAdd != null) {
                        dialogAdd.dismiss();
                    }
                    HashMap addResult = (HashMap) msg.obj;
                    if (addResult != null) {
                        if (addResult.get("stat").equals("03")) {
                            successDialog();
                        } else {
                            ToastUtils.showShort("添加失败:" + addResult.get("stateMessage").toString());
                        }
                    } else {
                        ToastUtils.showShort("请求错误");
                    }
                    break;
                // Shows the exception's message, or a generic text when obj is null, after closing
                // dialogAdd.
                case 101:
                    if (dialogAdd != null) {
                        dialogAdd.dismiss();
                    }
                    IOException addError = (IOException) msg.obj;
                    if (addError != null) {
                        ToastUtils.showShort(addError.getMessage());
                    } else {
                        ToastUtils.showShort("请求错误");
                    }
                    break;

                //设备添加到账户
                case 182:
                    // No progress dialog is dismissed in this case or in 183, because the
                    // "add_barcode_to_user" request in showAddNoticeDialog is started without one.
                    HashMap accountResult = (HashMap) msg.obj;
                    if (accountResult != null && accountResult.get("stat").equals("03")) {
                        ToastUtils.showShort("设备添加到账户成功");
                    } else {
                        ToastUtils.showShort(accountResult == null ? "设备添加到账户成功失败" : "设备添加到账户成功失败," + accountResult.get("stateMessage").toString());
                    }
                    break;

                // A null exception falls back to the plain failure text, and otherwise its message
                // is appended.
                case 183:
                    IOException accountError = (IOException) msg.obj;
                    ToastUtils.showShort(accountError == null ? "设备添加到账户成功失败" : "设备添加到账户成功失败," + accountError.getMessage());
                    break;

                // Reply to "bind_gateway_by_code". "03" refreshes the gateway list and stores
                // barGate as the main gateway. "10" opens DeviceAddGatewayActivity, but only while
                // on WiFi. Any other stat shows stateMessage.
                case 184:
                    HashMap bindResult = (HashMap) msg.obj;
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    if (isRepeatScan) {
                        captureFragment.continuePreview();
                    }
                    //添加到账户成功
                    if (bindResult != null && bindResult.get("stat").equals("03")) {
                        ToastUtils.showShort("网关添加到账户成功");
                        if (bindResult.get("barGate") != null) {
                            sendGetGateWayList(bindResult.get("barGate").toString());
                        }
                    }
                    //需要绑定，需要连接网关wifi
                    else if (bindResult != null && bindResult.get("stat").equals("10")) {
                        if (NetworkUtils.isWifiConnected()) {
                            ToastUtils.showShort(bindResult.get("stateMessage").toString());
                            String barGate = bindResult.get("barGate").toString();
                            Intent intent = new Intent(getApplicationContext(), DeviceAddGatewayActivity.class);
                            intent.putExtra("barGate", barGate);
                            startActivity(intent);
                        } else {
                            ToastUtils.showShort("请先连接WIFI! " + bindResult.get("stateMessage").toString());
                        }
                    } else {//绑定失败
                        ToastUtils.showShort(bindResult == null ? "网关添加到账户成功失败" : bindResult.get("stateMessage").toString());
                    }
                    break;

                // Same shape as 181: closes verifyDialog, resumes the scanner when isRepeatScan is
                // set, then toasts with the exception's message if there is one.
                case 185:
                    if (verifyDialog != null) {
                        verifyDialog.dismiss();
                    }
                    if (isRepeatScan) {
                        captureFragment.continuePreview();
                    }
                    IOException bindError = (IOException) msg.obj;
                    ToastUtils.showShort(bindError == null ? "网关添加到账户成功失败" : "网关添加到账户成功失败," + bindError.getMessage());
                    break;
            }
        }
    };
    /**
     * Progress dialog for the room-add request, shown in showRoomListDialog.
     */
    private ProgressDialog dialogAdd;

    /**
     * 添加设备成功
     */
    private void successDialog() {
        // Broadcast before the dialog appears, so receivers of "add.device" hear of the add
        // whichever button is pressed. The dialog reuses dialog_input with its edit field hidden.
        sendBroadcast(new Intent("add.device"));
        View view = getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText et = view.findViewById(R.id.edit);
        et.setVisibility(View.GONE);
        final AlertDialog alertdialog = new AlertDialog.Builder(this)
                .setView(view).create();
        TextView title = view.findViewById(R.id.title);
        TextView mes = view.findViewById(R.id.message);

        title.setText("设备验证添加成功");
        mes.setText("是否继续添加新设备?");

        view.findViewById(R.id.yes)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertdialog.dismiss();
                        // In scan mode the preview was already resumed when the notice dialog
                        // closed, so closing is enough. In typed mode the input dialog opens again
                        // for the next code.
                        if (isRepeatScan) {//二维码
                            return;
                        }
                        editDialog(); //条码重新输入
                    }
                });

        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
                // Declining closes the whole screen, not just the dialog.
                finish();
            }
        });

        alertdialog.show();
    }

    /**
     * dialogAlert.status is read only after the dialog is dismissed, and the scanner is resumed
     * before branching. Status 1 opens the room list, status 2 asks ApiService to add the bar code
     * to the account, and any other status does nothing more.
     */
    private void showAddNoticeDialog(final String barCode) {
        final DeviceAddDialog dialogAlert = new DeviceAddDialog(this);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //进入添加设置
                if (isRepeatScan) {//二维码
                    captureFragment.continuePreview();
                }
                switch (dialogAlert.status) {
                    //进入房间选择
                    case 1:
                        showRoomListDialog(barCode);
                        break;

                    case 2://需要将设备加入到账户
                        Intent intent = new Intent(ScanCodeActivity.this, ApiService.class);
                        intent.setAction("add_barcode_to_user");
                        intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                        intent.putExtra("barCode", barCode);
                        intent.putExtra("messenger", new Messenger(mHandler));
                        startService(intent);
                        break;
                }
            }
        });
        dialogAlert.show();
    }

    /**
     * 信息验证添加网关
     */
    private void startAddGateWayAndHongWai(String barCode) {
        //需要绑定
        if (verifyDialog == null) {
            verifyDialog = ProgressDialog.show(this, "", "正在验证...");
        } else {
            verifyDialog.show();
        }
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("bind_gateway_by_code");
        intent.putExtra("barGate", barCode);
        intent.putExtra("messenger", new Messenger(mHandler));
        startService(intent);
    }

    /**
     * 增加设备，验证
     */
    private void startAddDeviceToGateWay(String barCode) {
        if (verifyDialog == null) {
            verifyDialog = ProgressDialog.show(this, "", "正在验证...");
        } else {
            verifyDialog.show();
        }
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("check_barcode");
        intent.putExtra("barCode", barCode);
        intent.putExtra("messenger", new Messenger(mHandler));
        startService(intent);
    }

    /**
     * 二维码添加网关
     */
    private void
    startAddCodeGateWay(final String dataMsg) {
        // Assigned unconditionally, so after this path the shared verifyDialog points to this
        // newer dialog.
        verifyDialog = ProgressDialog.show(this, "", "正在添加网关...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LifeMainApis.instanceLifeMainApis().doShareGatewayMsg(null, null, DataUtils.token, dataMsg, new LifeApiBack() {
                    @Override
                    public void responseString(String data, final HashMap<String, Object> hashMap) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyDialog != null) {
                                    verifyDialog.dismiss();
                                }
                                if (isRepeatScan) {
                                    captureFragment.continuePreview();
                                }
                                if (hashMap != null) {
                                    // Stat "03" is taken as success; any other stat toasts with
                                    // the map's stateMessage appended, which may print as "null"
                                    // if absent.
                                    if (hashMap.get("stat").equals("03")) {
                                        ToastUtils.showShort("添加网关成功");
                                    } else {
                                        ToastUtils.showShort("添加网关失败," + hashMap.get("stateMessage"));
                                    }
                                } else {
                                    ToastUtils.showShort("添加网关失败");
                                }
                            }
                        });

                    }

                    @Override
                    public void responseException(final IOException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (verifyDialog != null) {
                                    verifyDialog.dismiss();
                                }
                                if (isRepeatScan) {
                                    captureFragment.continuePreview();
                                }
                                ToastUtils.showShort("添加网关失败" + e.getMessage());
                            }
                        });
                    }
                });
            }
        }).start();
    }


    private Intent gatewaysIntent;

    /**
     * An empty barGate stops before any request or storage. Otherwise it asks ApiService for the
     * gateway list, then stores barGate upper-cased in the "mainGatewayID" preferences file and in
     * DataUtils; for example "ab12cd" is stored as "AB12CD".
     */
    private void sendGetGateWayList(String barGate) {

        if (barGate.isEmpty()) {
            return;
        }

        // One Intent is kept and reused; only its action and messenger are set.
        if (gatewaysIntent == null) {
            gatewaysIntent = new Intent(this, ApiService.class);
        }
        gatewaysIntent.setAction("get_gateway_list");
        gatewaysIntent.putExtra("messenger", new Messenger(mHandler));
        startService(gatewaysIntent);

        SharedPreferences.Editor edit = getSharedPreferences("mainGatewayID", Activity.MODE_PRIVATE).edit();
        edit.putString("mainGatewayID", barGate.toUpperCase());
        // commit writes synchronously and returns only after the write, so the stored id is in
        // place before DataUtils is updated.
        edit.commit();
        DataUtils.setGatewayId(barGate.toUpperCase());
    }

    /**
     * Request code handed to the app-settings dialog; the runtime request in initPermission uses
     * 100 instead.
     */
    public static final int REQUEST_CAMERA_PERM = 101;

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Log.i("camerakkk", "result  onAnalyzeSuccess " + result);
            //开始添加网关
            if (result != null && result.contains("gatewayid") && result.contains("{")) {
                isRepeatScan = true;
                startAddCodeGateWay(result);
                return;
            }
            //验证网关
            if (result != null && result.length() == 22) {
                isRepeatScan = true;
                startAddGateWayAndHongWai(result);
                return;
            }
            //添加设备
            if (result != null && result.length() >= 12) {
                isRepeatScan = true;
                startAddDeviceToGateWay(result);
                return;
            }

            ToastUtils.showShort("解析二维码失败");
        }

        @Override
        public void onAnalyzeFailed() {
            Log.i("camerakkk", "result  onAnalyzeFailed");
            ToastUtils.showShort("解析二维码失败");
        }
    };

    /**
     * EasyPermissions reads the grant results and calls onPermissionsGranted or
     * onPermissionsDenied on this activity, which it receives as the callbacks object.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("camerakkk", "result  onRequestPermissionsResult");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("camerakkk", "result  onPermissionsGranted");
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Log.i("camerakkk", "开始扫码，有权限");
            captureFragment = new CaptureFragment();
            CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
            captureFragment.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
            initView();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("camerakkk", "result  onPermissionsDenied()");
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, "当前App需要申请camera权限,需要打开设置页面么?")
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消", null)
                    .setRequestCode(REQUEST_CAMERA_PERM)
                    .build()
                    .show();
        }
    }
}
