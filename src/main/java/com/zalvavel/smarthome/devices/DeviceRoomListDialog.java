/*
 * Lists rooms and moves a device to the tapped one. The rooms come in as maps read by the keys
 * "roomName" and "roomId". Tapping a row starts ApiService with the action "modify_device_room",
 * the main gateway id, the room id, the device's bar code and a Messenger for mHandler, then
 * dismisses. The service's replies reach mHandler, which shows them as toasts. Each time the
 * window gains focus its height is capped at 60% of the screen.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 修改设备所在房间
 */
public class DeviceRoomListDialog extends Dialog {
    public OnClickItemListener listenerItem;
    public List<HashMap<String, Object>> roomList;
    private WXDevice device;
    private Context mContext;
    private ListView mListView;
    private RoomsAdapter adapter;

    /**
     * Builds no content; only the constructor taking roomList and device sets up the list.
     */
    public DeviceRoomListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeviceRoomListDialog(@NonNull Context context, List<HashMap<String, Object>> roomList, WXDevice device) {
        super(context);
        this.roomList = roomList;
        this.device = device;
        // The transparent window background lets the layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mContext = context;
        // initView must run before initListView, which needs mListView from the inflated layout.
        initView();
        initListView();
        adapter = new RoomsAdapter();
    }

    protected DeviceRoomListDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnClickItemListener(OnClickItemListener listenerItem) {
        this.listenerItem = listenerItem;
    }

    /**
     * Height is adjusted on focus because by then the decor view has been laid out and has a real
     * height; losing focus changes nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        setHeight();
    }

    /**
     * 设置对话框内容
     */
    private void initView() {
        View view = View.inflate(mContext, R.layout.dialog_room_list, null);
        mListView = view.findViewById(R.id.lv);
        setContentView(view);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        mListView.setAdapter(new RoomsAdapter());
    }

    /**
     * 设置对话框高度
     */
    private void setHeight() {
        Window dialogWindow = getWindow();
        //获取屏幕密度对象
        DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
        //获取属性
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        //窗口高度超过屏幕高度的60%时，限制为60%
        if (dialogWindow.getDecorView().getHeight() >= (int) (metric.heightPixels * 0.6)) {
            p.height = (int) (metric.heightPixels * 0.6);
        }
        //设置属性
        dialogWindow.setAttributes(p);
    }


    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int position);

        void onLongClick(View v, int position);
    }

    class RoomsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null roomList is treated as empty.
            return roomList == null ? 0 : roomList.size();
        }

        @Override
        public Object getItem(int position) {
            return roomList == null ? null : roomList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the holder is created once per new row and kept in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_room, parent, false);
                convertView.setTag(new MyViewHolder(convertView));
            }
            // Each map must hold "roomName" and "roomId", since both are read with toString.
            final HashMap<String, Object> rooms = roomList.get(position);
            MyViewHolder holder = (MyViewHolder) convertView.getTag();
            holder.room = rooms;
            holder.name.setText(rooms.get("roomName").toString());
            // The listener is set on every bind so a recycled row acts for the room now shown, not
            // the one it first held.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("modify_device_room");
                    intent.putExtra("gatewayid",DataUtils.mainGatewayID);
                    intent.putExtra("roomId", rooms.get("roomId").toString());
                    intent.putExtra("barCode",device.getBarCode());
                    // The Messenger wraps mHandler so the service can send its result back to this
                    // dialog's handler even after dismiss.
                    intent.putExtra("messenger", new Messenger(mHandler));
                    getContext().startService(intent);
                    dismiss();
                }
            });
            return convertView;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public HashMap<String, Object> room;
            public TextView name;

            MyViewHolder(View itemView) {
                super(itemView);
                AutoUtils.autoSize(itemView);
                name = itemView.findViewById(R.id.name);
            }
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A HashMap reply; both branches toast the stat followed by its stateMessage, and
                // a null or non-map payload is skipped.
                case 156:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        String stat = map.get("stat").toString();
                        //返回数据成功
                        if (stat.equals("03")) {
                            ToastUtils.showShort(stat + map.get("stateMessage").toString());
                        } else {
                            ToastUtils.showShort(stat + map.get("stateMessage").toString());
                        }
                    }
                    break;
                // An IOException reply: its message is appended to the fixed failure text; any
                // other payload leaves the text alone.
                case 157:
                    String msgString = "操作失败";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        msgString += ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(msgString);
                    break;
                // Other codes are ignored.
                default:
                    break;
            }
        }
    };
}
