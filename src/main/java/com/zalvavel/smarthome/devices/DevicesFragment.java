/*
 * Shows the current gateway's devices filtered by category and turns each tap into a control
 * dialog, an activity launch or a service request. setAllDevices rebuilds the shared devices list
 * in place from DataUtils, and updateUI switches between the list and the empty-state text and
 * notifies DevicesAdapter. Service requests go to ApiService as intents that carry a Messenger
 * wrapping deviceHandler. DeviceHandler's cases 100 and 150 to 155 read HashMap results or
 * IOException failures from msg.obj, show toasts, patch the lists and close the shared progress
 * dialog. The Bluetooth voice path goes through LeControlImplement, whose LeView callbacks also
 * post to deviceHandler, so onCreate must create the handler before any of this runs.
 */
package com.zalvavel.smarthome.devices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.activity.AirConditionActivity;
import com.zalvavel.smarthome.ir.IRMainActivity;
import com.zalvavel.smarthome.model.UpdateNameBean;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.zalvavel.smarthome.utils.LoadingDialog;
import com.zalvavel.smarthome.utils.LoggerUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.videogo.ui.util.ActivityUtils;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DevicesFragment extends BaseFragment implements LeView, UpdateView {

    /**
     * Message code 16 carries a status string for the loading dialog. connectState and error post
     * it, and DeviceHandler writes the text into loadingDialog.
     */
    public static final int LE_MESSAGE_UPDATE = 16;
    /**
     * 0x12 is 18 and 0x13 is 19. They are distinct from every numeric case in DeviceHandler, so
     * the switch cannot confuse them with the service reply codes.
     */
    public static final int DISMISS_DIALOG = 0x12;
    public static final int TOAST_MSG = 0x13;
    /**
     * Public so the BLE controller side can post to it. It is null before onCreate and again after
     * onDestroy, which is why the LeView callbacks check it first.
     */
    public DeviceHandler deviceHandler;
    private DevicesAdapter adapter;
    private View view;
    /**
     * The adapter reads this list directly. setAllDevices clears and refills the same instance
     * instead of replacing it, so the adapter keeps a valid reference and notifyDataSetChanged is
     * enough to refresh it.
     */
    private List<WXDevice> devices = new ArrayList<>();
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private static final String TAG = "DevicesFragment";
    private TextView noDeviceTv;
    /**
     * These values are the type argument of setAllDevices. MONITOR and INFEARED have their own
     * branches; every other value filters the gateway's devices by device-type code.
     */
    public static int SCENE = 0; //情景
    public static int SWITCH = 1; //开关
    public static int WINDOWS = 2; //窗帘
    public static int INFEARED = 3; //红外
    public static int MOVIE = 4; //电影模式
    public static int LOCK = 5; //门锁
    public static int SENSOR = 6; //传感器
    public static int VOICE = 7; //语音
    public static int TEMPERATURE =8; //温控器
    public static int MONITOR =10; //摄像头
    /**
     * Created once and reused for curtain commands. Each use overwrites the action and all four
     * extras before sending, so nothing from the previous command carries over.
     */
    private Intent cmdServer;
    /**
     * A single progress dialog shared by unlock, delete and rename requests. The handler cases 150
     * to 155 dismiss it, so it stays on screen until one of those messages arrives.
     */
    private ProgressDialog dialogDelete;
    /**
     * The initial -1 matches no filter case. The first onResume therefore runs the normal branch,
     * adds nothing and shows the empty-state text until a real type is set.
     */
    private int type = -1; //当前显示何种类型
    public LoadingDialog loadingDialog;
    public LeControlImplement leControlImplement;
    /**
     * Filled only by handler case 100 and read by showRoomListDialog. Each entry holds just roomId
     * and roomName.
     */
    private List<HashMap<String, Object>> roomList = new ArrayList<>();
    /**
     * Created on a long press in the switch dialog, filled by getUpdateListSuccess and set back to
     * null when the name dialog closes.
     */
    public List<String> nameList; //存储模块的子名称
    public UpdateNameImplement updateNameImplement;
    public DialogUpdateDeviceName dialogUpdateDeviceName;

    /**
     * Tips from the permission and Bluetooth result paths are only logged; nothing is shown to the
     * user.
     */
    @Override
    public void tip(String tip) {
        LoggerUtils.d(TAG, "tip: " + tip);
    }

    @Override
    public void connectState(String state) {
        // Empty states are ignored. After onDestroy the handler is null and the update is
        // dropped.
        if (!TextUtils.isEmpty(state)) {
            if (deviceHandler != null) {
                deviceHandler.obtainMessage(LE_MESSAGE_UPDATE, state).sendToTarget();
            }
        }
    }

    @Override
    public void error(String error) {
        // The text update is queued before message 8. The error is therefore shown first, then the
        // BLE controller is released and the dialog is dismissed 1500 ms later. After onDestroy
        // the handler is null and the error is dropped.
        if (deviceHandler != null) {
            deviceHandler.obtainMessage(LE_MESSAGE_UPDATE, error).sendToTarget();
            deviceHandler.obtainMessage(8).sendToTarget();
        }
    }

    @Override
    public void pleaseUpdateName(String text) {
        if (deviceHandler != null) {
            // The text is shown as a toast through TOAST_MSG (19).
            deviceHandler.obtainMessage(TOAST_MSG, text).sendToTarget();
        }

    }

    /**
     * Static and holding the fragment only weakly, so queued or delayed messages do not keep a
     * destroyed fragment alive. Once the fragment is collected, the null check below drops every
     * message.
     */
    static class DeviceHandler extends Handler {
        public WeakReference<DevicesFragment> weakReference;

        public DeviceHandler(DevicesFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final DevicesFragment fragment = weakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    // The text is applied only while the loading dialog exists and the string is
                    // non-empty, so an empty status never blanks the current text.
                    case LE_MESSAGE_UPDATE:
                        if (fragment.loadingDialog != null) {
                            String text = (String) msg.obj;
                            if (!TextUtils.isEmpty(text)) {
                                fragment.loadingDialog.setText(text);
                            }
                        }
                        break;
                    // Messages 7 and 9 drive the BLE controller on the main thread. Both use
                    // leControlImplement as it was set by the voice-device tap.
                    case 7:
                        LoggerUtils.d(TAG, "此时线程名为：" + Thread.currentThread().getName());
                        fragment.leControlImplement.sendConfig();
                        break;
                    case 9:
                        fragment.leControlImplement.writeData(fragment.leControlImplement.getVoiceData());
                        break;
                    // Message 17 is the counterpart of DISMISS_DIALOG: it shows the dialog and
                    // starts its animation, and DISMISS_DIALOG stops the animation before
                    // dismissing.
                    case 17: //Loading对话框
                        fragment.loadingDialog.show();
                        fragment.loadingDialog.startAnim();
                        break;
                    case DISMISS_DIALOG: //Dismiss对话框
                        fragment.loadingDialog.stopAnim();
                        fragment.loadingDialog.dismiss();
                        break;
                    case TOAST_MSG: //Toast提示
                        Toast.makeText(fragment.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 555:
                        // Re-runs the filter with the last chosen type after a refresh, and again
                        // while the current gateway's device list has not arrived yet.
                        fragment.setAllDevices(fragment.type);
                        Gateway gateway = DataUtils.getCurGateWay();
                        if (gateway != null && gateway.devices.isEmpty()) {
                            sendEmptyMessageDelayed(555, 1500);
                        }
                        break;
                    // Releases the controller and clears the field, so the next voice tap in state
                    // 5 or 6 fetches the instance again. dismiss() then hides the loading dialog
                    // 1500 ms later.
                    case 8:
                        fragment.leControlImplement.release();
                        fragment.leControlImplement = null;
                        fragment.dismiss();
                        break;
                    // A payload that is null or not a HashMap ends handling here. roomList is
                    // replaced only when roomData is a non-empty list, so an empty or missing list
                    // keeps the rooms loaded earlier. Each Gson tree map is copied down to its
                    // roomId and roomName.
                    case 100: //获取房间列表
                        if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                            return;
                        }
                        HashMap hashMap = (HashMap) msg.obj;
                        List<LinkedTreeMap> roomListMap = (List<LinkedTreeMap>) hashMap.get("roomData");
                        if (roomListMap != null && roomListMap.size() > 0) {
                            fragment.roomList.clear();
                            for (int i = 0; i < roomListMap.size(); i++) {
                                LinkedTreeMap treeMap = roomListMap.get(i);
                                HashMap map = new HashMap<String, String>();
                                map.put("roomId", treeMap.get("roomId"));
                                map.put("roomName", treeMap.get("roomName"));
                                fragment.roomList.add(map);
                            }
                        }
                        break;
                    // Message 101 is accepted and ignored.
                    case 101:
                        break;
                    // Both branches show the same toast, the stat code followed directly by
                    // stateMessage, so stat "03" with message "ok" shows "03ok". The progress
                    // dialog is closed whatever the payload.
                    case 150: //更新
                        LoggerUtils.d(TAG, "handleMessage: 回拨");
                        if (msg.obj != null && msg.obj instanceof HashMap) {
                            HashMap updateMap = (HashMap) msg.obj;
                            String updateStat = updateMap.get("stat").toString();
                            if (updateStat.equals("03")) {
                                ToastUtils.showShort(updateStat + updateMap.get("stateMessage").toString());
                            } else {
                                ToastUtils.showShort(updateStat + updateMap.get("stateMessage").toString());
                            }
                        }
                        if (fragment.dialogDelete != null) {
                            fragment.dialogDelete.dismiss();
                        }
                        break;
                    // A failed operation shows the fixed text, with the IOException message
                    // appended only when msg.obj is an IOException. A null or other payload shows
                    // the bare text.
                    case 151: //更新
                        ToastUtils.showShort(msg.obj == null || !(msg.obj instanceof IOException) ? "操作失败" : ("操作失败" + ((IOException) msg.obj).getMessage()));
                        if (fragment.dialogDelete != null) {
                            fragment.dialogDelete.dismiss();
                        }
                        break;
                    // On stat "03" the device with the returned barCode is removed from three
                    // places: the visible list, the global infrared map and the current gateway's
                    // device map. Removing through a map's values() view deletes the whole entry.
                    // Each loop breaks right after its removal, so no iteration continues over a
                    // collection it has just changed.
                    case 152: //删除
                        Log.d(TAG, "handleMessage: 删除了");
                        if (msg.obj != null && msg.obj instanceof HashMap) {
                            HashMap deleteMap = (HashMap) msg.obj;
                            String deleteStat = deleteMap.get("stat").toString();
                            if (deleteStat.equals("03")) {
                                ToastUtils.showShort(deleteStat + deleteMap.get("stateMessage").toString());
                                for (WXDevice wxDevice : fragment.devices) {
                                    // When the reply has no barCode, equals gets null and matches
                                    // nothing, so no device is removed from that collection.
                                    if (wxDevice.getBarCode().equals(deleteMap.get("barCode"))) {
                                        fragment.devices.remove(wxDevice);
                                        Log.d(TAG, "handleMessage: 当前显示删除了设备");
                                        break;
                                    }
                                }
                                Collection<WXDevice> infrareds = DataUtils.Infeareds.values();
                                //判断是否是删除了红外
                                for (WXDevice wxDevice : infrareds) {
                                    if (wxDevice.getBarCode().equals(deleteMap.get("barCode"))) {
                                        infrareds.remove(wxDevice);
                                        Log.d(TAG, "handleMessage: 全局中删除红外");
                                        break;
                                    }
                                }
                                Gateway curGateWay = DataUtils.getCurGateWay();
                                //全局中也删除
                                Collection<WXDevice> allDevices = curGateWay.devices.values();
                                for (WXDevice wxDevice : allDevices) {
                                    if (wxDevice.getBarCode().equals(deleteMap.get("barCode"))) {
                                        allDevices.remove(wxDevice);
                                        Log.d(TAG, "handleMessage: 全局中删除设备");
                                        break;
                                    }
                                }
                                // Refreshes the visible list after the removals; if the list
                                // became empty this switches to the empty-state text.
                                fragment.updateUI();
                            } else {
                                ToastUtils.showShort(deleteStat + deleteMap.get("stateMessage").toString());
                            }
                        }
                        if (fragment.dialogDelete != null) {
                            fragment.dialogDelete.dismiss();
                        }
                        break;
                    case 153: //删除
                        ToastUtils.showShort(msg.obj == null || !(msg.obj instanceof IOException) ? "删除失败" : ("删除失败" + ((IOException) msg.obj).getMessage()));
                        if (fragment.dialogDelete != null) {
                            fragment.dialogDelete.dismiss();
                        }
                        break;
                    // On stat "03" the reply's data list must hold exactly one entry. Any other
                    // size closes the progress dialog and returns without renaming. setAllDevices
                    // adds the same WXDevice objects that the DataUtils maps hold, so renaming the
                    // visible object also renames the gateway's copy.
                    case 154: //名称
                        if (msg.obj != null && msg.obj instanceof HashMap) {
                            HashMap editMap = (HashMap) msg.obj;
                            String editStat = editMap.get("stat").toString();
                            if (editStat.equals("03")) {
                                ToastUtils.showShort(editStat + editMap.get("stateMessage").toString());

                                ArrayList<LinkedTreeMap> list = (ArrayList<LinkedTreeMap>) editMap.get("data");
                                if (list.size() != 1) {
                                    if (fragment.dialogDelete != null) {
                                        fragment.dialogDelete.dismiss();
                                    }
                                    return;
                                }
                                LinkedTreeMap tempMap = list.get(0);
                                for (WXDevice wxDevice : fragment.devices) {
                                    if (wxDevice.getBarCode().equals(tempMap.get("barCode"))) {
                                        wxDevice.setDeviceName(tempMap.get("deviceName").toString());
                                        break;
                                    }
                                }
                                fragment.updateUI();
                            } else {
                                ToastUtils.showShort(editStat + editMap.get("stateMessage").toString());
                            }
                        }
                        if (fragment.dialogDelete != null) {
                            fragment.dialogDelete.dismiss();
                        }
                        break;
                    // Same handling as 151 and 153, with the rename failure text.
                    case 155: //名称
                        ToastUtils.showShort(msg.obj == null || !(msg.obj instanceof IOException) ? "修改名称失败" : ("修改名称失败" + ((IOException) msg.obj).getMessage()));
                        if (fragment.dialogDelete != null) {
                            fragment.dialogDelete.dismiss();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Hides the loading dialog 1500 ms from now by posting DISMISS_DIALOG (18), so the last status
     * text stays readable briefly. The delayed runnable is dropped when onDestroy clears the
     * handler's queue.
     */
    public void dismiss() {
        deviceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deviceHandler.obtainMessage(DISMISS_DIALOG).sendToTarget();
            }
        }, 1500);
    }

    /**
     * Stores the type so onResume and message 555 can rebuild the same view later. MONITOR yields
     * one locally built entry whose device type is the marker that onBindViewHolder checks.
     * INFEARED copies every value of DataUtils.Infeareds, whichever gateway is current.
     */
    public void setAllDevices(int type) {
        this.type = type;
        if (type == MONITOR) {
            devices.clear();
            WXDevice wxDevice = new WXDevice();
            wxDevice.setDeviceName("萤石网络摄像头");
            wxDevice.setDeviceType("萤石");
            devices.add(wxDevice);
            updateUI();
            return;
        }
        if (type == INFEARED) {
            devices.clear();
            for (WXDevice wxDevice : DataUtils.Infeareds.values()) {
                devices.add(wxDevice);
            }
            Log.d(TAG, "setAllDevices: 红外设备如下：" + devices.toString());
            updateUI();
            return;
        }
        //不是萤石，也不是红外，读取普通的设备
        Collection<WXDevice> allDevices = null;
        Gateway curGateWay = DataUtils.getCurGateWay();
        if (curGateWay != null) {
            allDevices = curGateWay.devices.values();
        }
        // With no current gateway, or an empty device map, the list is cleared and the empty-state
        // text is shown.
        if (allDevices == null || allDevices.size() <= 0) {
            devices.clear();
            updateUI();
            return;
        }
        devices.clear();
        // Each gateway device joins only the category that its type code is listed under. Example:
        // type SWITCH with devices of codes "61", "66" and "6B" keeps "61" and "6B", while "66"
        // appears only under WINDOWS. Codes not listed, and "40", are never added here because the
        // switch has no default.
        for (WXDevice wxDevice : allDevices) {
            //筛选出设备类型
            switch (wxDevice.getDeviceType()) {
                case "50":  //情景
                case "51":  //情景
                case "52":  //情景
                case "53":  //情景
                case "54":  //情景
                    if (type == SCENE) {
                        devices.add(wxDevice);
                    }

                    break;
                case "60":  //开关
                case "61":  //开关
                case "62":  //开关
                case "63":  //开关
                case "70":  //开关
                case "71":  //开关
                case "72":  //开关
                case "73":  //开关
                case "6A":  //开关
                case "6B":  //开关
                case "6C":  //开关
                case "6D":  //开关
                case "6E":  //开关
                    if (type == SWITCH) {
                        devices.add(wxDevice);
                    }
                    break;
                case "66": //窗帘
                case "67": //窗帘
                case "79": //窗帘
                case "7A": //窗帘
                    if (type == WINDOWS) {
                        devices.add(wxDevice);
                    }
                    break;
                case "40": //红外
                    break;
                case "64": //锁
                    if (type == LOCK) {
                        devices.add(wxDevice);
                    }
                    break;
                case "55": //传感器
                case "56": //传感器
                    if (type == SENSOR) {
                        devices.add(wxDevice);
                    }
                    break;
                case "57":
                    if (type == MOVIE) {
                        devices.add(wxDevice);
                    }
                    break;
                case "3B": //语音
                    if (type == VOICE) {
                        devices.add(wxDevice);
                    }
                    break;
                case "7C": //温控器
                    if (type == TEMPERATURE) {
                        devices.add(wxDevice);
                    }
                    break;
            }
        }
        updateUI();
    }

    public List<WXDevice> getDevices() {
        return devices;
    }

    /**
     * Each view reference is checked because this can run before onCreateView has set them. The
     * empty branch does not notify the adapter; the list is hidden then, and the next non-empty
     * call notifies it.
     */
    private void updateUI() {
        if (devices.size() > 0) {
            if (noDeviceTv != null) {
                noDeviceTv.setVisibility(View.GONE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Log.d(TAG, "updateUI: 刷新之后：" + devices.toString());
        } else {
            if (noDeviceTv != null) {
                noDeviceTv.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The handler is created first because loadRoomList wraps it in a Messenger. The loading
     * dialog gets this fragment as its LeView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceHandler = new DeviceHandler(this);
        loadingDialog = new LoadingDialog(getContext(), getString(R.string.str_searching), R.mipmap.ic_dialog_loading);
        loadingDialog.setLeView(this);
        loadRoomList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_device_list, container, false);
        noDeviceTv = view.findViewById(R.id.no_device);
        adapter = new DevicesAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The spinner closes after 1000 ms, and the "add.device" broadcast is sent. Message 555
        // then rebuilds the list 1500 ms later with the last chosen type. autoRefresh below
        // triggers this same path on first display.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(1000);
                getActivity().sendBroadcast(new Intent("add.device"));
                deviceHandler.sendEmptyMessageDelayed(555, 1500); //刷新
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        refreshLayout.autoRefresh();
        return view;
    }

    /**
     * Rebuilds from DataUtils each time the fragment returns, so changes made by other screens
     * show up without a manual refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAllDevices(type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceHandler != null) {
            // Drops every pending message and the delayed dismiss runnable. With the handler
            // nulled, connectState, error and pleaseUpdateName stop posting.
            deviceHandler.removeCallbacksAndMessages(null);
            deviceHandler = null;
            LoggerUtils.d(TAG, "onDestroy: DeviceFragment deviceHandler置为空");
        }
        if (loadingDialog != null) {
            loadingDialog.release();
            loadingDialog = null;
        }
    }

    final class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_device, parent, false));
        }

        /**
         * The camera marker entry gets its own cell and opens the camera login; it has no barcode
         * and no long-press menu. Every other entry shows its name and barcode and routes taps by
         * device-type code.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final WXDevice device = devices.get(position);
            if (device.getDeviceType().equals("萤石")) {
                holder.image.setImageResource(R.drawable.device_cell_monitor);
                holder.name.setText(device.getDeviceName());
                holder.barcode.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.goToWxLogin(getContext());
                    }
                });
            } else {
                if (device.getDeviceImage().equals("switch_image")) {
                    holder.image.setImageResource(R.drawable.device_cell_switch);
                } else {
                    holder.image.setImageResource(R.drawable.device_cell_switch);
                }
                holder.name.setText(device.getDeviceName());
                holder.barcode.setText(device.getBarCode());
                holder.itemView.setOnClickListener(new View.OnClickListener() {    //短按
                    @Override
                    public void onClick(View v) {
                        LoggerUtils.d(TAG, "onClick: " + device.toString());
                        // Routing is by type code. Curtains, sensors, dimmers, the voice device
                        // and the thermostat get dedicated handling, and any code not listed falls
                        // to the generic switch dialog.
                        switch (device.getDeviceType()) {
                            case "66": //窗帘
                            case "67": //窗帘
                                settingWinActionClick(device);
                                break;
                            case "40": //红外
                                Intent irIntent = new Intent(getContext(), IRMainActivity.class);
                                irIntent.putExtra("gatewayid", device.getBarCode());
                                irIntent.putExtra("name", device.getDeviceName());
                                startActivity(irIntent);
                                break;
                            // Shows the progress dialog and sends action_cmd with loopNumber "1",
                            // actionMark "241" and the handler's Messenger. The dialog closes only
                            // when a handler case that dismisses dialogDelete runs.
                            case "64":
                                //开锁操作
                                dialogDelete = ProgressDialog.show(getActivity(), "", "正在开锁...");
                                Intent unlockIntent = new Intent(getContext(), ApiService.class);
                                unlockIntent.setAction("action_cmd");
                                unlockIntent.putExtra("gatewayid", DataUtils.mainGatewayID);
                                unlockIntent.putExtra("barCode", device.getBarCode());
                                unlockIntent.putExtra("loopNumber", "1");
                                unlockIntent.putExtra("actionMark", "241");
                                unlockIntent.putExtra("messenger", new Messenger(deviceHandler));
                                getContext().startService(unlockIntent);
                                break;
                            case "55": //传感器
                            case "56": //传感器
                                settingSensorClick(device);
                                break;
                            case "6A": //调光
                            case "6B": //调光
                            case "6C": //调光
                            case "6D": //调光
                            case "6E": //调光
                                settingDimmClick(device);
                                break;
                            // After confirmation, controller state 3 writes the voice data at
                            // once. State 5 or 6 takes the singleton, wires this fragment in as
                            // its fragment and LeView, sets the voice and gateway ids, and starts
                            // with the location check, which continues in
                            // onRequestPermissionsResult and onActivityResult. Any other state
                            // does nothing.
                            case "3B": //语音
                                //开启蓝牙
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.str_prompt));
                                builder.setMessage(getString(R.string.str_must_sure_bluetooth_is_open));
                                builder.setPositiveButton(getString(R.string.str_is_sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (device != null) {
                                            //获取对应蓝牙进行连接
                                            Gateway curGateWay = DataUtils.getCurGateWay();
                                            if (curGateWay != null) {
                                                LoggerUtils.d(TAG, "onClick: 网关信息：" + curGateWay.toString());
                                                if (LeControlImplement.currentState == 3) {
                                                    leControlImplement.writeData(leControlImplement.getVoiceData());
                                                } else if (LeControlImplement.currentState == 6 || LeControlImplement.currentState == 5) {
                                                    leControlImplement = LeControlImplement.getInstance();
                                                    leControlImplement.setFragment(DevicesFragment.this);
                                                    leControlImplement.setLeView(DevicesFragment.this);
                                                    leControlImplement.setVoiceId(device.getBarCode());
                                                    leControlImplement.setGatewayId(curGateWay.getGatewayid());
                                                    leControlImplement.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                                                }
                                            }
                                        }

                                    }
                                }).setNegativeButton(getString(R.string.str_is_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                                break;
                            // The thermostat screen receives the device's barcode under the extra
                            // "device".
                            case "7C":
                                LoggerUtils.d(TAG, "onClick: 温控器在此");
                                //进入温控界面
                                Intent intent = new Intent(getContext(), AirConditionActivity.class);
                                intent.putExtra("device", device.getBarCode());
                                startActivity(intent);
                                break;
                            default: //其他情况默认按开关处理
                                settingClick(device);
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so the short-click handler does not also
                // fire.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.i("setOnLongClickListener", "长按了" + device.getDeviceName() + ",第" + position + "个");
                        settingLongClick(device, position);
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when devices is null; otherwise the item count follows the shared list.
            return devices == null ? 0 : devices.size();
        }

        final class MyViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            public final TextView name;
            final TextView barcode;

            /**
             * Each view is looked up once per holder, and AutoUtils scales the inflated item
             * layout before the lookups.
             */
            MyViewHolder(View itemView) {
                super(itemView);
                AutoUtils.autoSize(itemView);
                name = itemView.findViewById(R.id.name);
                barcode = itemView.findViewById(R.id.barcode);
                image = itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * 进入长按设置,对设备进行删除、修改名称和切换房间操作
     *
     * @param device   设备
     * @param position 设备标记
     */
    private void settingLongClick(final WXDevice device, int position) {
        // The choice is read only when the dialog closes: status 0 deletes, 1 edits the name and 2
        // opens the room list. Any other status does nothing. A delete shows the progress dialog
        // until handler case 152 or 153 closes it.
        final DeviceSetSwitchDialog dialogAlert = new DeviceSetSwitchDialog(getContext(), device);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switch (dialogAlert.status) {
                    case 0: //删除
                        dialogDelete = ProgressDialog.show(getActivity(), "", "正在删除...");
                        Intent deleteIntent = new Intent(getContext(), ApiService.class);
                        deleteIntent.setAction("delete_device");
                        deleteIntent.putExtra("messenger", new Messenger(deviceHandler));
                        deleteIntent.putExtra("gatewayid", DataUtils.mainGatewayID);
                        deleteIntent.putExtra("barCode", device.getBarCode());
                        getActivity().startService(deleteIntent);
                        break;
                    case 1: //编辑名称
                        editDeviceNameDialog(device);
                        break;
                    case 2: //切换房间
                        showRoomListDialog(device);
                        break;
                }
            }
        });
        dialogAlert.show();
    }

    /**
     * Runs from onCreate, so the rooms are requested before any long press can need them. The
     * result is read by handler case 100.
     */
    private void loadRoomList() {
        Intent intent = new Intent(getContext(), ApiService.class);
        intent.setAction("get_rooms");
        intent.putExtra("gatewayid", DataUtils.mainGatewayID);
        intent.putExtra("messenger", new Messenger(deviceHandler));
        getActivity().startService(intent);

    }

    /**
     * 显示房间切换列表
     *
     * @param device
     */
    private void showRoomListDialog(final WXDevice device) {
        // With no rooms loaded yet, or only an empty reply so far, a toast is shown and no dialog
        // opens.
        if (roomList.size() <= 0) {
            ToastUtils.showShort("房间列表为空");
            return;
        }
        DeviceRoomListDialog dialogAlert = new DeviceRoomListDialog(getContext(), roomList, device);
        dialogAlert.show();
    }

    /**
     * 对窗帘进行操作
     *
     * @param device 设备
     */
    private void settingWinActionClick(final WXDevice device) {
        // Dialog status maps to a command as follows: 0 is actionMark 241 on loop 1, 1 is 242 on
        // loop 1, 2 is 241 on loop 2, 3 is 242 on loop 2 and 4 is 240 on loop 1. Status -1 means
        // nothing was chosen and sends nothing. These intents carry no Messenger, so no handler
        // case reports on them.
        final DeviceWinDialog dialogAlert = new DeviceWinDialog(getContext(), device);
        dialogAlert.setOnClickItemListener(new DeviceWinDialog.OnClickItemListener() {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                if (dialogAlert.status == -1) {
                    return;
                }
                String loopNumber = null;
                String actionMark = null;
                switch (dialogAlert.status) {
                    case 0:
                        actionMark = "241";
                        loopNumber = "1";
                        break;
                    case 1:
                        actionMark = "242";
                        loopNumber = "1";
                        break;
                    case 2:
                        actionMark = "241";
                        loopNumber = "2";
                        break;
                    case 3:
                        actionMark = "242";
                        loopNumber = "2";
                        break;
                    case 4: //停
                        actionMark = "240";
                        loopNumber = "1";
                        break;
                }
                if (cmdServer == null) {
                    cmdServer = new Intent(getContext(), ApiService.class);
                }
                cmdServer.setAction("action_cmd");
                cmdServer.putExtra("gatewayid", DataUtils.mainGatewayID);
                cmdServer.putExtra("barCode", device.getBarCode());
                cmdServer.putExtra("loopNumber", loopNumber);
                cmdServer.putExtra("actionMark", actionMark);
                getContext().startService(cmdServer);
                if (actionMark.equals("240")) {
                    // 停止命令还要发给第二路
                    try {
                        // The two starts are spaced 100 ms apart. The sleep runs on the main
                        // thread inside the click callback.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                    // Only the loop number changes for the second send; the action, gateway,
                    // barcode and actionMark 240 are reused from the first.
                    cmdServer.putExtra("loopNumber", "2");
                    getContext().startService(cmdServer);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogAlert.show();
    }

    /**
     * 显示传感器对话框
     *
     * @param device
     */
    private void settingSensorClick(final WXDevice device) {
        final DeviceSensorDialog dialogAlert = new DeviceSensorDialog(getContext(), device);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogAlert.show();
    }

    /**
     * 对通用模块进行初步操作
     *
     * @param device 设备
     */
    private void settingClick(final WXDevice device) {
        // A tap sends actionMark "239" for the loop at index status in device.loopData, so the
        // dialog's status doubles as the loop index. A long press on a TextView entry requests the
        // allowed names for that device and opens a picker filled through getUpdateListSuccess.
        LoggerUtils.d(TAG, "settingClick: " + device.toString());
        final DeviceSwitchDialog dialogAlert = new DeviceSwitchDialog(getContext(), device);
        dialogAlert.setOnClickItemListener(new DeviceSwitchDialog.OnClickItemListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                if (dialogAlert.status == -1) {
                    return;
                }
                //通知服务提交命令
                Intent onOffIntent = new Intent(getContext(), ApiService.class);
                onOffIntent.setAction("action_cmd");
                onOffIntent.putExtra("messenger", new Messenger(deviceHandler));
                onOffIntent.putExtra("gatewayid", DataUtils.mainGatewayID);
                onOffIntent.putExtra("barCode", device.getBarCode());
                onOffIntent.putExtra("loopNumber", device.loopData.get(dialogAlert.status).getLoopNumber());
                onOffIntent.putExtra("actionMark", "239");
                getContext().startService(onOffIntent);

            }

            @Override
            public void onLongClick(final View view, final int status) {
                if (view instanceof TextView) {
                    if (device == null) {
                        return;
                    }
                    updateNameImplement = UpdateNameImplement.getInstance();
                    updateNameImplement.setUpdateView(DevicesFragment.this);
                    updateNameImplement.getCanUpdateNameList(device);
                    if (nameList == null) {
                        nameList = new ArrayList<>();
                    }
                    nameList.clear();
                    // The picker is built with the same nameList instance that
                    // getUpdateListSuccess appends to. Both are cleared to null on dismiss, so
                    // each long press after a close builds a fresh pair.
                    if (dialogUpdateDeviceName == null) {
                        dialogUpdateDeviceName = new DialogUpdateDeviceName(getContext(), nameList);
                    }
                    dialogUpdateDeviceName.setListener(new DialogUpdateDeviceName.OnClickItemListener() {
                        @Override
                        public void onClick(int position, View itemView) {
                            LoggerUtils.d(TAG, "onClick: 点击了" + nameList.get(position));
                            String newName = nameList.get(position);
                            Log.d(TAG, "onClick: status = " + status);
                            Log.d(TAG, "onClick: device = " + device.toString());
                            // The loop name is changed locally and the label updated before the
                            // service replies. A later rename reply does not revert it.
                            device.loopData.get(status).setLoopName(newName);
                            Intent intent = new Intent(getContext(), ApiService.class);
                            intent.setAction("modify_switch_name");
                            intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                            intent.putExtra("barCode", device.getBarCode());
                            intent.putExtra("loopNumber", device.loopData.get(status).getLoopNumber());
                            intent.putExtra("newName", newName);
                            intent.putExtra("messenger", new Messenger(deviceHandler));
                            getContext().startService(intent);
                            ((TextView) view).setText(newName);
                            dialogUpdateDeviceName.dismiss();
                        }
                    });
                    dialogUpdateDeviceName.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogUpdateDeviceName = null;
                            nameList.clear();
                            nameList = null;
                        }
                    });
                    dialogUpdateDeviceName.show();
                }
            }
        });
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogAlert.show();
    }

    /**
     * Appends the fetched names into nameList and pushes them to the open dialog. Nothing happens
     * when the bean or its list is null, or when the dialog was closed (nameList is then null).
     * It runs on the main thread.
     */
    @Override
    public void getUpdateListSuccess(WXDevice device, UpdateNameBean updateNameBean) {
        if (updateNameBean != null) {
            LoggerUtils.d(TAG, "getUpdateListSuccess: bean = " + updateNameBean.toString());
            //更新本地数据
            List<String> list = updateNameBean.VoiceValue;
            if (list != null && nameList != null) {
                for (int i = 0; i < list.size(); i++) {
                    nameList.add(list.get(i));
                }
                if (dialogUpdateDeviceName != null) {
                    dialogUpdateDeviceName.update(list);
                }
            }

        }

    }

    /**
     * A failed name-list fetch only shows a toast; an open picker stays open with whatever names
     * it already has.
     */
    @Override
    public void getUpdateListFailed() {
        ToastUtils.showShort("获取名称列表失败");
    }

    /**
     * 显示调光对话框
     *
     * @param device
     */
    private void settingDimmClick(final WXDevice device) {
        final DeviceSwitchDimmDialog dialogAlert = new DeviceSwitchDimmDialog(getContext(), device);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialogAlert.show();
    }

    /**
     * A blank or whitespace-only name shows a toast and sends nothing. The input dialog closes
     * either way. A valid name shows the progress dialog, and only handler case 154 writes the new
     * name into the list.
     */
    private void editDeviceNameDialog(final WXDevice device) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText et = contentView.findViewById(R.id.edit);
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).setView(contentView).create();
        alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        contentView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = et.getText().toString();
                if (!StringUtils.isTrimEmpty(text)) {
                    dialogDelete = ProgressDialog.show(getActivity(), "", "正在修改名称...");
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("modify_device_name");
                    intent.putExtra("messenger", new Messenger(deviceHandler));
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("barCode", device.getBarCode());
                    intent.putExtra("name", text);
                    getActivity().startService(intent);
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                alertdialog.dismiss();
            }
        });
        contentView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * 修改模块名称
     *
     * @param tv     待改变名称textview
     * @param status 模块序号
     * @param device 模块
     */
    private void editDeviceLoopNameDialog(final TextView tv, final int status, final WXDevice device) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText et = contentView.findViewById(R.id.edit);
        final AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).setView(contentView).create();
        alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        contentView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = et.getText().toString();
                if (!StringUtils.isTrimEmpty(text)) {
                    tv.setText(text);
                    device.loopData.get(status).setLoopName(text);
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("modify_switch_name");
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("barCode", device.getBarCode());
                    intent.putExtra("loopNumber", device.loopData.get(status).getLoopNumber());
                    intent.putExtra("newName", text);
                    intent.putExtra("messenger", new Messenger(deviceHandler));
                    getContext().startService(intent);
                    updateUI();
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                alertdialog.dismiss();
            }
        });
        contentView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Request code 1 is the result of asking to enable Bluetooth. On RESULT_OK the loading dialog
     * is shown and the controller set up on the voice path starts its search; otherwise the tip is
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: //打开蓝牙
                if (resultCode == Activity.RESULT_OK) {
                    loadingDialog.show();
                    loadingDialog.startAnim();
                    leControlImplement.startSearch();
                } else {
                    tip("请打开蓝牙");
                }
                break;
        }
    }

    /**
     * Request code 2 continues the voice path. Only the first grant result is checked, and an
     * empty array, as from a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: //定位权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    leControlImplement.checkBluetoothState();
                } else {
                    tip("请打开定位权限");
                }
        }
    }
}
