/*
 * Shows the devices of one room as a list and turns taps and long presses into requests sent to
 * ApiService. setRoom stores a room map, and onResume passes its roomId to setAllDevices, which
 * filters the current gateway's device map into the devices list. DevicesAdapter draws that list,
 * and updateUI swaps it with an empty-state text. Item clicks pick a dialog or an action by device
 * type. Requests that carry a Messenger around mHandler get replies there, where handleMessage
 * shows a toast, edits devices and closes the shared progress dialog. Loop names can also be
 * picked from a list fetched by UpdateNameImplement, which reports back through the UpdateView
 * callbacks.
 */
package com.zalvavel.smarthome.rooms;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DeviceSensorDialog;
import com.zalvavel.smarthome.devices.DeviceSwitchDialog;
import com.zalvavel.smarthome.devices.DeviceWinDialog;
import com.zalvavel.smarthome.devices.DialogUpdateDeviceName;
import com.zalvavel.smarthome.devices.UpdateNameImplement;
import com.zalvavel.smarthome.devices.UpdateView;
import com.zalvavel.smarthome.ir.IRMainActivity;
import com.zalvavel.smarthome.model.UpdateNameBean;
import com.zalvavel.smarthome.utils.LoggerUtils;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeMainApis;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Describe ： 每个房间显示的设备类
 */
public class RoomDevicesFragment extends Fragment implements UpdateView {
    private static final String TAG = "RoomDevicesFragment";
    // 设备列表
    private List<WXDevice> devices;

    /**
     * Created in onCreateView and null before that, which is why updateUI checks it before
     * notifying.
     */
    private DevicesAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Room data handed in by setRoom; only its "roomId" entry is read, in onResume.
     */
    private HashMap<String,Object> room;

    /**
     * Shown in place of the RecyclerView whenever devices is empty.
     */
    private TextView noDeviceTv;

    private View view;

    /**
     * One progress dialog reference shared by delete, rename and unlock; mHandler dismisses
     * whatever it holds when a reply arrives, so starting a second request replaces the reference
     * to the first dialog.
     */
    private ProgressDialog dialogDelete;

    /**
     * Built on the first DeviceWinDialog command and then reused, so extras stay on it between
     * sends; each send sets all four extras again before startService.
     */
    private Intent cmdServer;//复用的发送指令Intent

    //设备语音控制名称对应的码值
    public List<String> nameList;
    /**
     * Set back to null when the dialog is dismissed, so the next long press builds a fresh dialog.
     */
    public DialogUpdateDeviceName dialogUpdateDeviceName;//语音码值对应的名称
    public UpdateNameImplement updateNameImplement;//获取码值的实现类

    /**
     * devices is created here and never reassigned, only cleared, filled or shrunk, so the adapter
     * and the handler always work on the same list object.
     */
    public RoomDevicesFragment() {
        devices = new ArrayList<>();
    }

    /**
     * 用于接收serivce获得的返回消息
     */
    private Handler mHandler = new Handler() {
        // Replies from ApiService arrive with what codes 150 to 155; the even codes carry a
        // HashMap reply with "stat" and "stateMessage", and the odd codes carry an IOException for
        // a failed request. The Handler uses the looper of the thread that creates the fragment.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap map;
            switch (msg.what) {
                case 150://操作成功
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        map = (HashMap) msg.obj;
                        // The reply must contain "stat" and "stateMessage"; calling toString on a
                        // missing key throws NullPointerException.
                        String code = map.get("stat").toString();
                        if (code.equals("03")) {
                            // The toast is the stat code followed directly by the message, so a
                            // stat of "03" with the message "done" shows "03done".
                            ToastUtils.showShort(code + map.get("stateMessage").toString());
                        } else {
                            ToastUtils.showShort(code + map.get("stateMessage").toString());
                        }
                    }
                    // Dismissed whether or not the reply was a map, so the progress dialog never
                    // stays open after a reply.
                    if (dialogDelete != null) dialogDelete.dismiss();
                    break;
                case 151://操作失败
                    // s is declared in the switch's shared scope, so cases 153 and 155 assign it
                    // again without declaring it.
                    String s = "操作失败";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        // The exception text is appended with no separator after the fixed prefix.
                        s += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(s);
                    if (dialogDelete != null) dialogDelete.dismiss();
                    break;
                case 152://删除设备成功
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        map = (HashMap) msg.obj;
                        String code = map.get("stat").toString();
                        // Only stat "03" changes local data; any other code just shows the toast.
                        if (code.equals("03")) {
                            ToastUtils.showShort(code + map.get("stateMessage").toString());
                            // Removes the first device whose bar code equals the reply's
                            // "barCode"; the break straight after remove stops the for-each before
                            // it steps past the changed list.
                            for (WXDevice multiRoomDevice : devices) {
                                if (multiRoomDevice.getBarCode().equals(map.get("barCode"))) {
                                    devices.remove(multiRoomDevice);
                                    break;
                                }
                            }
                            // Also removes the device from the gateway map, which is keyed by bar
                            // code, so a later setAllDevices does not bring it back; the current
                            // gateway must be non-null here.
                            DataUtils.getCurGateWay().devices.remove(map.get("barCode"));
                            // If that was the last device, updateUI hides the list and shows the
                            // empty-state text.
                            updateUI();
                        } else {
                            ToastUtils.showShort(code + map.get("stateMessage").toString());
                        }
                    }
                    if (dialogDelete != null) dialogDelete.dismiss();
                    break;
                case 153://删除设备失败
                    // Same pattern as case 151, with a delete-specific prefix.
                    s = "删除失败";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        s += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(s);
                    if (dialogDelete != null) dialogDelete.dismiss();
                    break;
                case 154://根据条码查询设备并修改当前页面设备名称
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        map = (HashMap) msg.obj;
                        String code = map.get("stat").toString();
                        if (code.equals("03")) {
                            ToastUtils.showShort(code + map.get("stateMessage").toString());
                            // "data" must be an ArrayList whose entries Gson parsed as
                            // LinkedTreeMap, as the cast on the next lines expects.
                            ArrayList al = ((ArrayList) map.get("data"));
                            // The reply must name exactly one device; with zero or several entries
                            // the progress dialog is closed and the break leaves the switch, so no
                            // name is changed and updateUI is not called.
                            if (al.size() != 1) {
                                if (dialogDelete != null) dialogDelete.dismiss();
                                break;
                            }
                            LinkedTreeMap tmap = (LinkedTreeMap) al.get(0);
                            // Only the first device with a matching bar code is renamed, and the
                            // entry must contain "deviceName".
                            for (WXDevice wxDevice : devices) {
                                if (wxDevice.getBarCode().equals(tmap.get("barCode"))) {
                                    wxDevice.setDeviceName(tmap.get("deviceName").toString());
                                    break;
                                }
                            }
                            updateUI();
                        } else {
                            ToastUtils.showShort(code + map.get("stateMessage").toString());
                        }
                    }
                    if (dialogDelete != null) dialogDelete.dismiss();
                    break;
                case 155://修改名称失败
                    // Same pattern as case 151, with a rename-specific prefix.
                    s = "修改名称失败";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        s += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(s);
                    if (dialogDelete != null) dialogDelete.dismiss();
                    break;

            }
        }
    };

    /**
     * Only stores the map; the list reloads when onResume next calls setAllDevices.
     */
    public void setRoom(HashMap<String,Object> room) {
        this.room = room;

    }


    /**
     * Returns the live list the adapter shows, not a copy.
     */
    public List<WXDevice> getDevices() {
        return devices;
    }


    /**
     * Rebuilds devices from the current gateway's map. For example, if the map holds devices with
     * room ids "2", "3" and null, a call with "2" leaves only the first. A null roomID returns at
     * once and leaves the list as it was.
     */
    public void setAllDevices(String roomID) {
        if (roomID == null)
            return;

        Collection<WXDevice> alldevices = null;
        // If there is no current gateway, or it has no devices, the list is emptied.
        if (DataUtils.getCurGateWay() != null) {
            alldevices = DataUtils.getCurGateWay().devices.values();
        }
        if (alldevices != null && alldevices.size() > 0) {
            // Clearing before refilling keeps repeated onResume calls from adding the same device
            // twice.
            devices.clear();

            for (WXDevice device : alldevices) {
                // Devices with no room id are never shown in any room.
                if (device.getRoomId() == null) {
                    continue;
                } else if (LifeMainApis.instanceLifeMainApis().apksToken.equals("YOUR_APKS_TOKEN") && device.getDeviceType().equals("64")) {
                    // 指定token时过滤门锁
                    continue;
                }
                //加的roomID相同才显示
                if (device.getRoomId().equals(roomID)) {
                    // Room ids are compared with equals on strings, so they must match the text
                    // form of the room map's roomId exactly.
                    devices.add(device);
                }
            }
            updateUI();
        } else {
            // Both branches end in updateUI, so an empty gateway shows the empty-state text.
            devices.clear();
            updateUI();
        }
    }

    /**
     * Before onCreateView the views and adapter are null, and the checks make this a no-op. When
     * the list becomes empty, the adapter is not notified; the RecyclerView is hidden instead.
     */
    private void updateUI() {
        if (devices.size() > 0) {
            if (noDeviceTv != null) noDeviceTv.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (noDeviceTv != null) noDeviceTv.setVisibility(View.VISIBLE);
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired with a new adapter each time, and that adapter reads the
        // fragment's devices list.
        view = inflater.inflate(R.layout.fragment_device_list, container, false);

        noDeviceTv = view.findViewById(R.id.no_device);
        adapter = new DevicesAdapter();

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list reloads on every resume, so changes made to the gateway map while the fragment
        // was away show up on return; nothing happens without a room or a roomId.
        if (room != null && room.get("roomId") != null) {
            setAllDevices(room.get("roomId").toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * RoomSetSwitchDialog's status is read after it closes: 0 sends delete_device with a
     * Messenger, so the reply comes back as 152 or 153, and 1 opens the rename dialog. Any other
     * status does nothing.
     */
    private void settingLongClick(final WXDevice device) {
        final RoomSetSwitchDialog dialogAlert = new RoomSetSwitchDialog(getContext(), device);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                switch (dialogAlert.status) {
                    case 0:
                        //删除
                        dialogDelete = ProgressDialog.show(getActivity(), "", "正在删除...");
                        // A new Intent per delete, unlike the reused cmdServer.
                        Intent intent = new Intent(getContext(), ApiService.class);
                        intent.setAction("delete_device");
                        intent.putExtra("messenger", new Messenger(mHandler));
                        intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                        intent.putExtra("barCode", device.getBarCode());
                        getActivity().startService(intent);
                        break;
                    case 1:
                        //编辑
                        editDeviceNameDialog(device);
                        break;
                }
            }
        });
        dialogAlert.show();
    }

    private void settingWinActionClick(final WXDevice device) {

        // Each status maps to an actionMark and a loopNumber. For example, status 2 sends "241" on
        // loop "2", and status 4 sends "240" on loop "1" and then again on loop "2". Statuses 0 to
        // 4 are mapped.
        final DeviceWinDialog dialogAlert = new DeviceWinDialog(getContext(), device);
        dialogAlert.setOnClickItemListener(new DeviceWinDialog.OnClickItemListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 means nothing was chosen, so no command is sent.
                if (dialogAlert.status == -1) return;
                String actionMark = null;//240--停止
                String loopNumber = null;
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
                    case 4://停止
                        actionMark = "240";
                        loopNumber = "1";
                        break;
                }
                if (cmdServer == null)
                    cmdServer = new Intent(getContext(), ApiService.class);
                cmdServer.setAction("action_cmd");
                cmdServer.putExtra("gatewayid", DataUtils.mainGatewayID);
                cmdServer.putExtra("barCode", device.getBarCode());
                cmdServer.putExtra("loopNumber", loopNumber);
                cmdServer.putExtra("actionMark", actionMark);
                // No Messenger is attached, so no reply reaches mHandler and no progress dialog is
                // shown.
                getContext().startService(cmdServer);


                // For action 240 the same intent is sent again with loopNumber "2" after a 100 ms
                // sleep, so both loops get it. An interrupt only cuts the pause short.
                if (actionMark.equals("240")) {
                    //停止时再对第二路发送一次
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    cmdServer.putExtra("loopNumber", "2");
                    getContext().startService(cmdServer);
                }
            }

            @Override
            public void onLongClick(View view, int status) {
            }
        });


        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialogAlert.show();
    }

    /**
     * Only shows DeviceSensorDialog for the device; closing it has no effect here.
     */
    private void settingSensorClick(final WXDevice device) {
        DeviceSensorDialog dialog = new DeviceSensorDialog(getContext(), device);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    /**
     * A click sends action 239 for the loop the dialog selected. A long press on a loop's TextView
     * opens a picker of voice names for that loop.
     */
    private void settingClick(final WXDevice device) {
        final DeviceSwitchDialog dialogAlert = new DeviceSwitchDialog(getContext(), device);
        dialogAlert.setOnClickItemListener(new DeviceSwitchDialog.OnClickItemListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogAlert.status == -1) return;
                Intent intent = new Intent(getContext(), ApiService.class);
                intent.setAction("action_cmd");
                intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                intent.putExtra("barCode", device.getBarCode());
                // status indexes loopData, so it must be a valid position in that list. Action 239
                // is sent for every loop of a switch.
                intent.putExtra("loopNumber", device.loopData.get(dialogAlert.status).getLoopNumber());
                intent.putExtra("actionMark", "239");
                getContext().startService(intent);
            }

            // UpdateNameImplement is given this fragment as its receiver before the list is
            // requested. getUpdateListSuccess then fills nameList and refreshes the dialog, which
            // is built over that same list.
            @Override
            public void onLongClick(View v, int status) {
                //长按回路名称时从可选的语音名称中修改
                if(v instanceof TextView&&device != null){
                    updateNameImplement = UpdateNameImplement.getInstance();
                    updateNameImplement.setUpdateView(RoomDevicesFragment.this);
                    updateNameImplement.getCanUpdateNameList(device);

                    if(nameList == null){
                        nameList = new ArrayList<>();
                    }
                    // Cleared so names from an earlier long press do not stay in the picker.
                    nameList.clear();
                    if(dialogUpdateDeviceName == null){
                        dialogUpdateDeviceName = new DialogUpdateDeviceName(getContext(),  nameList);
                    }
                    // The listener is set again on each long press so it captures the current
                    // device, loop index and TextView.
                    dialogUpdateDeviceName.setListener(new DialogUpdateDeviceName.OnClickItemListener() {
                        @Override
                        public void onClick(int position, View view) {
                            // The loop name is changed locally and on the TextView right away,
                            // without waiting for a reply. The request carries a Messenger, so the
                            // reply is handled by mHandler.
                            LoggerUtils.d(TAG, "onClick: 点击了"+nameList.get(position));
                            String newName = nameList.get(position);
                            Log.d(TAG, "onClick: status = " + status);
                            Log.d(TAG, "onClick: device = " + device.toString());
                            // status is the loop index from the long press and must be a valid
                            // position in loopData.
                            device.loopData.get(status).setLoopName(newName);
                            Intent intent = new Intent(getContext(), ApiService.class);
                            intent.setAction("modify_switch_name");
                            intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                            intent.putExtra("barCode", device.getBarCode());
                            intent.putExtra("loopNumber", device.loopData.get(status).getLoopNumber());
                            intent.putExtra("newName", newName);
                            intent.putExtra("messenger", new Messenger(mHandler));
                            getContext().startService(intent);
                            ((TextView)v).setText(newName);
                            dialogUpdateDeviceName.dismiss();
                        }
                    });
                    // Dropping both the dialog and nameList makes getUpdateListSuccess skip any
                    // names that arrive after the dialog has closed.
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
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialogAlert.show();
    }


    /**
     * 编辑设备名称框
     */
    private void editDeviceNameDialog(final WXDevice device) {
        // Text that is blank after trimming is rejected with a toast. Otherwise modify_device_name
        // is sent with a Messenger and a progress dialog is shown. No name is set locally here;
        // the list changes names only in mHandler's case 154.
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText editText = viewDialog.findViewById(R.id.edit);
        final android.support.v7.app.AlertDialog alertdialog = new android.support.v7.app.AlertDialog
                .Builder(getActivity()).setView(viewDialog).create();
        alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                }
        );
        viewDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                if (!StringUtils.isTrimEmpty(text)) {//发送APP修改服务
                    dialogDelete = ProgressDialog.show(getActivity(), "", "正在修改名称...");
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("modify_device_name");
                    intent.putExtra("messenger", new Messenger(mHandler));
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("barCode", device.getBarCode());
                    intent.putExtra("name", text);
                    getActivity().startService(intent);
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                // The input dialog closes in both branches, so an empty name must be typed again
                // from a new long press.
                alertdialog.dismiss();

            }
        });
        viewDialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * 编辑回路名称框
     */
    private void editDeviceLoopNameDialog(final TextView tv, final int status, final WXDevice device) {
        // Works like the device rename dialog but for one loop. The TextView and loopData change
        // first, the request goes out without a Messenger, and updateUI refreshes the list at
        // once.
        View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        final EditText editText = viewDialog.findViewById(R.id.edit);
        final android.support.v7.app.AlertDialog alertdialog = new android.support.v7.app.AlertDialog
                .Builder(getActivity()).setView(viewDialog).create();
        alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                }
        );
        viewDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                if (!StringUtils.isTrimEmpty(text)) {//发送APP修改服务
                    tv.setText(text);
                    // status indexes loopData and must be in range.
                    device.loopData.get(status).setLoopName(text);
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("modify_switch_name");
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("barCode", device.getBarCode());
                    intent.putExtra("loopNumber", device.loopData.get(status).getLoopNumber());
                    intent.putExtra("newName", text);
                    getContext().startService(intent);
                    updateUI();
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
                alertdialog.dismiss();

            }
        });
        viewDialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * Called by UpdateNameImplement with the names for a device; a null bean or a null list leaves
     * the picker unchanged.
     */
    @Override
    public void getUpdateListSuccess(WXDevice device, UpdateNameBean updateNameBean) {
        if(updateNameBean != null){
            LoggerUtils.d(TAG, "getUpdateListSuccess: bean = " + updateNameBean.toString());
            // Each name is appended to nameList, which is created in the long-press handler; once
            // the dialog is closed it is gone and the names are dropped.
            List< String> voiceValue = updateNameBean.VoiceValue;
            if(voiceValue != null && nameList != null){
                for(int i=0;i<voiceValue.size();i++){
                    nameList.add(voiceValue.get(i));
                }
                if(dialogUpdateDeviceName != null){
                    // The dialog receives the fetched names to redraw, while clicks read names
                    // from nameList, so both hold the same names in the same order.
                    dialogUpdateDeviceName.update(voiceValue);
                }
            }
        }
    }

    /**
     * Does nothing, so on failure the picker stays open with whatever names it already shows.
     */
    @Override
    public void getUpdateListFailed() {

    }


    /**
     * Inner class that reads the fragment's devices directly and calls back into its dialog
     * methods.
     */
    class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.MyViewHolder> {


        class MyViewHolder extends RecyclerView.ViewHolder {
            final TextView barcode;
            public final TextView name;
            final ImageView image;

            MyViewHolder(View view) {
                super(view);
                // The item view goes through AutoUtils.autoSize before its child views are looked
                // up.
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                barcode = view.findViewById(R.id.barcode);
                image = view.findViewById(R.id.image);
            }

        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The listeners below capture this device object rather than the position, so they act
            // on the device that was bound.
            final WXDevice device = devices.get(position);
            //设置设备分类图标
            if (device.getDeviceImage().equals("switch_image")) {
                holder.image.setImageResource(R.drawable.device_cell_switch);
            } else {
                holder.image.setImageResource(R.drawable.device_cell_switch);

            }
            holder.name.setText(device.getDeviceName());
            holder.barcode.setText(device.getBarCode());
            // The device type decides the action: "66" or "67" open DeviceWinDialog, "40" opens
            // IRMainActivity, "64" sends a command at once, "55" or "56" open the sensor dialog,
            // and every other type opens the switch dialog.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device.getDeviceType().equals("66") || device.getDeviceType().equals("67")) {
                        settingWinActionClick(device);
                    } else if (device.getDeviceType().equals("40")) {//红外控制设备40
                        Intent irIntent = new Intent(getContext(), IRMainActivity.class);
                        // The device's bar code is passed under the "gatewayid" key.
                        irIntent.putExtra("gatewayid", device.getBarCode());
                        irIntent.putExtra("name", device.getDeviceName());
                        startActivity(irIntent);
                    } else if (device.getDeviceType().equals("64")) {//门锁
                        // Sends action 241 on loop 1 with a Messenger, so mHandler closes this
                        // progress dialog when a reply arrives.
                        dialogDelete = ProgressDialog.show(getActivity(), "", "正在开锁...");
                        Intent intent = new Intent(getContext(), ApiService.class);
                        intent.setAction("action_cmd");
                        intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                        intent.putExtra("barCode", device.getBarCode());
                        intent.putExtra("loopNumber", "1");
                        intent.putExtra("actionMark", "241");
                        intent.putExtra("messenger", new Messenger(mHandler));
                        getContext().startService(intent);
                    } else if (device.getDeviceType().equals("55") || device.getDeviceType().equals("56")) {//传感器
                        settingSensorClick(device);
                    } else {//默认为开关类型
                        settingClick(device);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.i("setOnLongClickListener", "长按了" + device.getDeviceName());

                    settingLongClick(device);
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire.
                    return true;
                }
            });
        }


        @Override
        public int getItemCount() {

            // devices is set in the constructor, so the null branch returns 0 only if that
            // assignment is ever removed.
            if (devices == null) {

                return 0;

            } else {

                return devices.size();

            }
        }


    }
}
