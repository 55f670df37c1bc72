/*
 * Lists the rooms of the main gateway and lets the user add, delete or rename them. Each server
 * request is an Intent to ApiService that carries the gateway id and a Messenger wrapping
 * mHandler. Replies come back to mHandler with a what code. A successful add, delete or rename
 * calls loadRoomList again, and that reply refills roomList, which RoomAdapter draws. Tapping a
 * row opens RoomDialog, and the status it holds after dismissal picks either a delete request or
 * the rename input.
 */
package com.zalvavel.smarthome.rooms;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomEditFragment extends BaseFragment {
    private View view;
    private Context context;
    private RoomAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared between mHandler, which replaces its contents, and RoomAdapter, which reads it. Each
     * row holds only roomId and roomName, and a room with roomId "0" is kept at index 0.
     */
    private List<HashMap<String, Object>> roomList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_room, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so coming back to this page refreshes it without a
        // pull-down.
        loadRoomList();
    }

    @Override
    public boolean onBackPressed() {
        // The back key goes through the back view's click handler, so both leave the page the same
        // way, by swapping in UserFragment.
        view.findViewById(R.id.back).performClick();
        return false;
    }

    /**
     * Must run after view is inflated, because every lookup goes through it. The context cached
     * here is used later by the adapter's inflater and by RoomDialog.
     */
    void init() {
        context = getActivity();
        adapter = new RoomAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                replaceFragment(new UserFragment());
            }
        });

        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddRoom();
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pull-to-refresh animation ends after 1000 ms whether or not a reply has
                // arrived. The rows themselves change only when the what = 100 reply is handled.
                refreshlayout.finishRefresh(1000);
                loadRoomList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }
        });
    }

    /**
     * The reply comes back through the Messenger to mHandler with what = 100. After the page was
     * left (a reply to a change arriving late) nothing is asked; the page reloads when opened.
     */
    private void loadRoomList() {
        if (!isAdded()) return;
        Intent intent = new Intent(getContext(), ApiService.class);
        intent.setAction("get_rooms");
        intent.putExtra("gatewayid", DataUtils.mainGatewayID);
        intent.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(intent);
    }

    /**
     * Asks for a new room name in a dialog_input popup. Blank or whitespace-only input keeps the
     * popup open and shows a toast. Otherwise the name is sent as an add_room request, and the
     * reply returns to mHandler as what 102 or 103.
     */
    private void showAddRoom() {
        View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        TextView title = item.findViewById(R.id.message);
        title.setText("请求输入添加的房间名称");
        EditText edit = item.findViewById(R.id.edit);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(item).create();

        item.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = edit.getText().toString();
                if (!StringUtils.isTrimEmpty(str)) {
                    // Hides the soft keyboard before the popup is dismissed, so it does not stay
                    // open over the list.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Names longer than 32 characters are cut. A 40-character entry is sent as its
                    // first 32 characters, and a 32-character entry is sent unchanged.
                    if (str.length() > 32) {
                        str = str.substring(0, 32);
                    }

                    Intent intent = new Intent(RoomEditFragment.this.getContext(), ApiService.class);
                    intent.setAction("add_room");
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("roomName", str);
                    intent.putExtra("messenger", new Messenger(mHandler));
                    getActivity().startService(intent);
                    alertDialog.dismiss();
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
            }
        });
        item.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Replies from ApiService are delivered there through the
     * Messenger, and the list and toasts are touched only from that looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Room list reply. obj is a HashMap whose roomData entry holds the rooms as Gson
                // LinkedTreeMap objects. An empty list breaks out before clearing, so the rows
                // already shown stay in place.
                case 100: {
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        break;
                    }

                    HashMap map = (HashMap) msg.obj;
                    List<LinkedTreeMap> list = (List<LinkedTreeMap>) map.get("roomData");
                    if (list.size() <= 0) {
                        break;
                    }
                    // The rows are rebuilt from scratch, and only roomId and roomName are copied
                    // out of each reply entry.
                    roomList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        LinkedTreeMap room = list.get(i);
                        HashMap roomMap = new HashMap();
                        roomMap.put("roomId", room.get("roomId"));
                        roomMap.put("roomName", room.get("roomName"));

                        // Room "0" is inserted at the front while the others keep the reply's
                        // order. For replies ordered 2, 0, 5, the list grows [2], then [0, 2],
                        // then [0, 2, 5].
                        if (room.get("roomId").equals("0")) {
                            roomList.add(0, roomMap);
                        } else {
                            roomList.add(roomMap);
                        }
                        Log.i("doSelectRoom", room.get("roomId").toString() + " " + room.get("roomName").toString());
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
                // Add reply. The list is reloaded only when stat equals "03". Any other stat shows
                // the stateMessage in a toast and leaves the list as it was.
                case 102://添加房间返回
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        ToastUtils.showLong("添加房间失败" );
                        break;
                    }
                    HashMap map = (HashMap) msg.obj;
                    if (!map.get("stat").toString().equals("03")) {
                        ToastUtils.showLong("添加房间失败" + map.get("stateMessage"));
                        break;
                    }
                    loadRoomList();
                    break;
                // Error path for the add request. When obj is an IOException, its message is
                // appended to the failure toast; otherwise the toast shows the fixed text alone.
                case 103:
                    if (msg.obj == null || !(msg.obj instanceof IOException)) {
                        ToastUtils.showLong("添加房间失败" );
                        break;
                    }
                    ToastUtils.showLong("添加房间失败" + ((IOException) msg.obj).getMessage());
                    break;
                // Delete reply. As with the add reply, only a stat of "03" reloads the list, and
                // any other stat is shown together with its stateMessage.
                case 104://删除房间返回
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        ToastUtils.showLong("添加删除房间失败" );
                        break;
                    }
                    HashMap deleteReply = (HashMap) msg.obj;
                    String stat = deleteReply.get("stat").toString();
                    if (!stat.equals("03")) {
                        ToastUtils.showLong(stat + deleteReply.get("stateMessage").toString());
                        break;
                    }
                    loadRoomList();
                    break;
                // Error path for the delete request. When obj is an IOException, its message is
                // appended to the toast.
                case 105:
                    if (msg.obj == null || !(msg.obj instanceof IOException)) {
                        ToastUtils.showLong("添加删除房间失败" );
                        break;
                    }
                    ToastUtils.showLong("添加删除房间失败" + ((IOException) msg.obj).getMessage());
                    break;
                // Rename reply. It is handled the same way as the delete reply: a stat of "03"
                // reloads the list, and otherwise the stat and stateMessage are toasted.
                case 106://修改房间名称返回
                    if (msg.obj == null || !(msg.obj instanceof HashMap)) {
                        ToastUtils.showLong("修改房间名称失败" );
                        break;
                    }
                    HashMap renameReply = (HashMap) msg.obj;
                    String state = renameReply.get("stat").toString();
                    if (!state.equals("03")) {
                        ToastUtils.showLong(state + renameReply.get("stateMessage").toString());
                        break;
                    }
                    loadRoomList();
                    break;
                // Error path for the rename request. When obj is an IOException, its message is
                // appended to the toast.
                case 107:
                    if (msg.obj == null || !(msg.obj instanceof IOException)) {
                        ToastUtils.showLong("修改房间名称失败" );
                        break;
                    }
                    ToastUtils.showLong("修改房间名称失败" + ((IOException) msg.obj).getMessage());
                    break;
            }
        }
    };


    /**
     * Draws roomList rows with the item_device layout. The count is read live from roomList, so
     * rows change on screen only after mHandler calls notifyDataSetChanged.
     */
    class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // For a position past the end of roomList, the method returns early and leaves the
            // holder as it was.
            if (position >= roomList.size()) {
                return;
            }
            HashMap map = roomList.get(position);
            holder.itemView.setTag(map);
            //		图标先写死
            holder.image.setImageResource(R.drawable.tab_03_l);
            holder.name.setText(map.get("roomName").toString());

            // The listener closes over this row's map. When a recycled holder is rebound, it gets
            // a new listener for its new row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingRoom(map);
                }
            });
        }

        @Override
        public int getItemCount() {
            return roomList.size();
        }

        /**
         * Gives the same count as getItemCount, but returns 0 when roomList is null.
         */
        public int getSize() {
            if (roomList == null)
                return 0;
            return roomList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            final ImageView image;

            MyViewHolder(View view) {
                super(view);
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                // The barcode view of item_device is hidden in room rows.
                view.findViewById(R.id.barcode).setVisibility(View.GONE);
                image = view.findViewById(R.id.image);
            }
        }
    }


    /**
     * Opens RoomDialog and acts only in its dismiss listener, based on status. A status of 0 does
     * nothing. A status of 1 sends delete_room unless roomId is "0", and its reply returns as what
     * 104 or 105. A status of 2 opens the rename input.
     */
    private void showSettingRoom(HashMap room) {
        RoomDialog dialogAlert = new RoomDialog(context);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogAlert.status == 0) {
                    return;
                } else if (dialogAlert.status == 1) {
                    //删除房间
                    if (room.get("roomId").toString().equals("0")) {//房间ID为0的不能删除
                        ToastUtils.showLong("默认房间不能删除");
                        return;
                    }
                    Intent intent = new Intent(getContext(), ApiService.class);
                    intent.setAction("delete_room");
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("roomId", room.get("roomId").toString());
                    intent.putExtra("messenger", new Messenger(mHandler));
                    getActivity().startService(intent);
                } else if (dialogAlert.status == 2) {
                    //修改房间
                    editDialog(room);
                }
            }
        });
        dialogAlert.show();
    }

    /**
     * Rename input that follows the same path as showAddRoom. It sets no title text and does not
     * cut the name to 32 characters. The name is sent as modify_room together with the room's
     * roomId, and the reply returns as what 106 or 107.
     */
    private void editDialog(HashMap room) {
        View item = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        EditText edit = item.findViewById(R.id.edit);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(item).create();
        item.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = edit.getText().toString();
                // Blank or whitespace-only input keeps the popup open and shows a toast instead of
                // sending a request.
                if (!StringUtils.isTrimEmpty(str)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    Intent intent = new Intent(RoomEditFragment.this.getContext(), ApiService.class);
                    intent.setAction("modify_room");
                    intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                    intent.putExtra("roomId", room.get("roomId").toString());
                    intent.putExtra("roomName", str);
                    intent.putExtra("messenger", new Messenger(mHandler));
                    getActivity().startService(intent);
                    alertDialog.dismiss();
                } else {
                    ToastUtils.showShort("名称不能为空!");
                }
            }
        });
        item.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
