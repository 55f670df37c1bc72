/*
 * Shows a list of rooms to pick from. The (Context, String) constructor builds the list view and
 * then asks ApiService for the main gateway's rooms, passing a Messenger that wraps mHandler. A
 * reply with code 100 refills roomList from its "roomData" entries and refreshes RoomsAdapter.
 * Tapping a row hands that row's room map to the registered listener, or closes the dialog when
 * none is set. Each time the window gains focus, its height is capped at 60% of the screen height.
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

import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设备列表的房间间的切换
 */
public class DeviceRoomsDialog extends Dialog {

    /**
     * Read when a row is tapped rather than when rows are bound, so a listener set after the rows
     * are drawn still takes effect.
     */
    public OnClickItemListener listenerItem;

    private Context mContext;
    private String barCode;

    public DeviceRoomsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeviceRoomsDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each entry holds only the keys "roomId" and "roomName". The list object is never replaced,
     * only cleared and refilled, so the adapter always reads the current contents.
     */
    public List<HashMap<String, Object>> roomList = new ArrayList<>();

    private ListView mListView;
    private RoomsAdapter adapter;

    /**
     * Only this constructor inflates the layout and requests rooms; the two super-only
     * constructors leave the dialog empty. initView runs before loadRoomList, so the adapter
     * exists before any reply can be handled.
     */
    public DeviceRoomsDialog(@NonNull Context context, String barCode) {
        super(context);
        this.barCode = barCode;

        // Removes the default dialog background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mContext = context;
        initView();
        loadRoomList();
    }

    public void setOnClickItemListener(OnClickItemListener listenerItem) {
        this.listenerItem = listenerItem;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sizing is done on gaining focus, when the decor view has been laid out and has a real
        // height; losing focus changes nothing.
        if (!hasFocus) return;
        setHeight();
    }

    private void loadRoomList() {
        Intent intent = new Intent(getContext(), ApiService.class);
        intent.setAction("get_rooms");
        intent.putExtra("gatewayid", DataUtils.mainGatewayID);
        // The service replies through this Messenger, so the result reaches handleMessage on the
        // thread whose looper mHandler uses, where views may be updated.
        intent.putExtra("messenger", new Messenger(mHandler));
        getContext().startService(intent);
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.dialog_room_list, null);
        mListView = view.findViewById(R.id.lv);
        setContentView(view);

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        adapter = new RoomsAdapter();
        mListView.setAdapter(adapter);
    }

    /***
     * 设置对话框的高度
     */
    private void setHeight() {
        Window dialogWindow = getWindow();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: with heightPixels 1920 the cap is 1152. A decor height of 1300 sets lp.height
        // to 1152. A decor height of 900 leaves lp unchanged, and the attributes are reapplied as
        // they are.
        if (dialogWindow.getDecorView().getHeight() >= (int) (dm.heightPixels * 0.6)) {
            lp.height = (int) (dm.heightPixels * 0.6);
        }
        dialogWindow.setAttributes(lp);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // A missing or non-map payload is ignored, and the previous list stays on
                    // screen.
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        return;
                    }
                    HashMap<String, Object> mMapAll = (HashMap<String, Object>) msg.obj;
                    List<LinkedTreeMap> mListResult = (List<LinkedTreeMap>) mMapAll.get("roomData");
                    // Likewise, a missing or empty "roomData" keeps the old rooms rather than
                    // clearing the list.
                    if (mListResult == null || mListResult.size() <= 0) {
                        return;
                    }
                    // Clearing before refilling keeps repeated replies from adding duplicate rows.
                    roomList.clear();
                    for (int i = 0; i < mListResult.size(); i++) {
                        LinkedTreeMap mapOld = mListResult.get(i);
                        HashMap<String, Object> map = new HashMap<>();
                        // Only the id and name are copied out of each parsed map; any other fields
                        // are dropped.
                        map.put("roomId", mapOld.get("roomId"));
                        map.put("roomName", mapOld.get("roomName"));
                        roomList.add(map);
                    }
                    if (adapter != null) adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    class RoomsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (roomList == null) return 0;
            return roomList.size();
        }

        @Override
        public Object getItem(int i) {
            if (roomList == null) return null;
            return roomList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A row view is inflated only when none is offered for reuse. Its holder is made
                // once and kept in the tag, so recycled views skip the lookups.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_room, viewGroup, false);
                view.setTag(new MyViewHolder(view));
            }

            final HashMap<String, Object> rooms = roomList.get(i);
            final MyViewHolder holder = (MyViewHolder) view.getTag();
            holder.room = rooms;
            // The room's "roomName" must be non-null, because toString is called on it.
            holder.name.setText(rooms.get("roomName").toString());
            // The click listener is set again on every bind, and it captures this position's room,
            // so a recycled row reports the room it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerItem != null) listenerItem.onClick(DeviceRoomsDialog.this, rooms);
                    else dismiss();
                }
            });
            return view;
        }

        /**
         * Used here as a plain holder for a ListView row. AutoUtils.autoSize is applied once, when
         * the row is first inflated.
         */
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
     * Only onClick is called from this dialog. It receives the dialog and the tapped room's map,
     * holding "roomId" and "roomName".
     */
    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, HashMap<String, Object> room);

        void onLongClick(View view, int status);
    }
}
