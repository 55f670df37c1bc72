/*
 * Lists the scene push messages of the current gateway. Opening the page calls autoRefresh, whose
 * refresh listener sends a get_push_msg_list request to ApiService with a Messenger for mHandler.
 * On message 230 with stat 03, mHandler copies each entry into msgHashMap and refreshes
 * MessageAdapter, which shows each message's text and time. Message 231 shows a no-data toast.
 * Back, whether by button or system key, returns to SceneFragment.
 */
package com.zalvavel.smarthome.scene;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ScenePushMsgFragment extends BaseFragment {
    private String TAG = ScenePushMsgFragment.class.getSimpleName();
    private View view;
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Page offset sent with each request. Nothing here changes it, so it stays 0 and each
     * successful reply replaces the list.
     */
    private int indexSize = 0;
    private ArrayList<HashMap<String, String>> msgHashMap = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_push_msg, container, false);
        init();
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Routes the system back key through the back button, and returns true so the key is
        // treated as handled.
        view.findViewById(R.id.back).performClick();
        return true;
    }

    private void init() {
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new SceneFragment());
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        adapter = new MessageAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner closes after one second however long the reply takes.
                refreshlayout.finishRefresh(1000);
                loadMsgList(indexSize);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);
            }
        });
        // Starts the first load as soon as the page is built.
        refreshLayout.autoRefresh();
    }

    private void loadMsgList(int indexSize) {
        // Without a current gateway, nothing is sent and only a toast appears.
        if (DataUtils.getCurGateWay() == null) {
            ToastUtils.showShort("当前没有可以操作的网关");
            return;
        }
        Intent intent = new Intent(getContext(), ApiService.class);
        intent.setAction("get_push_msg_list");
        intent.putExtra("gatewayId", DataUtils.mainGatewayID);
        // The offset is sent as a string.
        intent.putExtra("indexSize", "" + indexSize);
        intent.putExtra("messenger", new Messenger(mHandler));
        getContext().startService(intent);
    }

    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final HashMap<String, String> hashMap = msgHashMap.get(position);
            // msg goes in the name view and dateTime in the barcode view.
            holder.name.setText(hashMap.get("msg"));
            holder.barCode.setText(hashMap.get("dateTime"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when there is no list.
            if (msgHashMap == null) {
                return 0;
            }
            return msgHashMap.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView barCode;

            MyViewHolder(View view) {
                super(view);
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                barCode = view.findViewById(R.id.barcode);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 230) {
                if (msg.obj != null && msg.obj instanceof HashMap) {
                    HashMap<String, Object> infoBack = (HashMap<String, Object>) msg.obj;
                    String stat = infoBack.get("stat").toString();
                    if (stat.equals("03")) {
                        // Clears only for offset 0, so replies for a later offset would be
                        // appended.
                        if (indexSize == 0) {
                            msgHashMap.clear();
                        }
                        ArrayList<Object> dataList = (ArrayList<Object>) infoBack.get("data");
                        for (Object data : dataList) {
                            // Gson turns each JSON object into a LinkedTreeMap, and other entries
                            // are skipped. All four fields must be present, because toString is
                            // called on each.
                            if (data instanceof LinkedTreeMap) {
                                LinkedTreeMap treeMap = (LinkedTreeMap) data;
                                HashMap<String, String> msgInfo = new HashMap<>();
                                msgInfo.put("msg_id", treeMap.get("msg_id").toString());
                                msgInfo.put("msg", treeMap.get("msg").toString());
                                msgInfo.put("dateTime", treeMap.get("dateTime").toString());
                                msgInfo.put("mark", treeMap.get("mark").toString());
                                msgHashMap.add(msgInfo);
                            }
                        }
                        // adapter is null only before init has run.
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Failure statuses show the code and its message.
                        ToastUtils.showShort(stat + (infoBack.get("stateMessage").toString()));
                    }
                }
            } else if (msg.what == 231) {
                ToastUtils.showShort("无数据");
            }
        }
    };
}
