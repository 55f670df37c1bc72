/*
 * Shows a dialog listing selectable names in a ListView. The caller's list is shared by reference
 * between the dialog and its adapter. update() refills that list and sends a message so the
 * handler refreshes the adapter. A tapped row goes to the OnClickItemListener if one is set, and
 * otherwise just dismisses the dialog. Each time the window gains focus, its height is capped at
 * 60% of the screen height.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 更新当前设备名称弹出框
 */

public class DialogUpdateDeviceName extends Dialog {
    private static final String TAG = "DialogUpdateDeviceName";
    public NameAdapter nameAdapter;
    public OnClickItemListener listener;
    public Context context;
    public List<String> nameList;
    public TextView typeText;
    public ListView showList;
    /**
     * Handler() binds to the Looper of the thread that builds the dialog, where the refresh runs.
     * update() changes the adapter's list, so it runs on that thread too (UpdateNameImplement
     * delivers the names there).
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: 更新目录");
            nameAdapter.notifyDataSetChanged();
        }
    };

    public DialogUpdateDeviceName(@NonNull Context context, List<String> nameList) {
        super(context);
        this.context = context;
        // Kept by reference and handed to NameAdapter, so changes made through update() are what
        // the adapter displays.
        this.nameList = nameList;

        // 透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.dialog_room_list, null);

        // 配置主列表
        showList = view.findViewById(R.id.lv);
        // 关闭弹窗
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 选项类型标题
        typeText = view.findViewById(R.id.chooseType);
        typeText.setText("选择名称");

        nameAdapter = new NameAdapter(nameList);
        showList.setAdapter(nameAdapter);

        setContentView(view);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus is gained after the window is laid out, so the decor view's height is measured by
        // then; losing focus changes nothing.
        if (!hasFocus) {
            return;
        }
        setHeight();
    }

    /**
     * Dialog内容高度
     */
    private void setHeight() {
        Window window = getWindow();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Caps only tall content: on a 2000px screen the limit is 1200, so 1500px of content is
        // shrunk to 1200 while 800px keeps its own height.
        if (window.getDecorView().getHeight() >= (int) (displayMetrics.heightPixels * 0.6)) {
            attributes.height = (int) (displayMetrics.heightPixels * 0.6);
        }
        window.setAttributes(attributes);
    }

    /**
     * Copies into the existing list instead of replacing it, so the adapter's reference stays
     * valid; an empty newTypeData leaves the list empty.
     */
    public void update(List<String> newTypeData) {
        nameList.clear();
        for (int i = 0; i < newTypeData.size(); i++) {
            nameList.add(newTypeData.get(i));

        }
        // 更新adapter
        handler.sendEmptyMessage(0);
    }

    /**
     * 列表适配器
     */
    class NameAdapter extends BaseAdapter {

        public List<String> nameList;

        public NameAdapter(List<String> nameList) {
            this.nameList = nameList;
        }

        @Override
        public int getCount() {
            return nameList.size();
        }

        @Override
        public Object getItem(int i) {
            return nameList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            MyViewHolder holder;
            if (view == null) {
                // Inflating against the parent without attaching lets item_room's layout params
                // apply to the row.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_room, viewGroup, false);
                holder = new MyViewHolder(view);
                view.setTag(holder);
            }
            String data = nameList.get(i);
            // The holder is read from the tag on both the fresh and the recycled path.
            holder = (MyViewHolder) view.getTag();
            holder.name.setText(data);

            // A recycled row gets a new listener here each time, so a tap always reports the
            // position it is currently showing.
            final int position = i;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onClick(position,v);
                    }else {
                        dismiss();
                    }
                }
            });
            return view;
        }

        /**
         * 列表VIewHolder
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;

            MyViewHolder(View itemView) {
                super(itemView);
                AutoUtils.autoSize(itemView);
                name = itemView.findViewById(R.id.name);
            }
        }
    }

    public void setListener(OnClickItemListener listener){
        this.listener = listener;
    }


    /**
     * item按键回调
     */
    public interface OnClickItemListener {
        void onClick(int i, View view);
    }




}
