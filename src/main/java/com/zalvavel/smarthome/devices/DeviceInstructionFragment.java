/*
 * Shows a refreshable list of device types and opens the instruction images for the tapped one.
 * The fragment binds itself as the view of the shared DeviceInstructionImplement. A refresh clears
 * shrinkDataBeans and asks the presenter for the type list, and a tapped row asks it for that
 * type's images. Results arrive on OkHttp threads through the DeviceInstructionView methods, which
 * only post messages to InstructionHandler; the handler then fills the list, starts
 * DeviceInstructionShowActivity or shows a toast on the main thread. After onDestroyView the
 * handler is null, so late results are dropped.
 */
package com.zalvavel.smarthome.devices;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.model.DeviceInstructionBean;
import com.zalvavel.smarthome.model.DeviceInstructionImageBean;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.zalvavel.smarthome.utils.LoggerUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("LongLogTag")
public class DeviceInstructionFragment extends BaseFragment implements DeviceInstructionView {


    private static final String TAG ="DeviceInstructionFragment";
    public DeviceInstructionImplement deviceInstructionImplement;
    /**
     * Null between onDestroyView and the next init; the result callbacks test it and discard
     * results while it is null.
     */
    public InstructionHandler instructionHandler;
    public View view;
    //下拉刷新布局
    public SmartRefreshLayout deviceRefreshLayout;
    //展示类型列表
    public RecyclerView deviceRecyclerView;

    //设备类型适配器
    public DeviceTypeAdapter deviceTypeAdapter;
    //设备类型集合
    public List<DeviceInstructionBean.ShrinkDataBean> shrinkDataBeans;


    /**
     * Message codes for InstructionHandler; each carries its payload in msg.obj: the response
     * list, the image bean, or the toast text.
     */
    public static final int REFRESH_DATA = 1;//刷新数据
    public static final int GO_TO_SHOW_IMAGE = 2;//跳转到图片显示界面
    public static final int SOME_MSG_TO_TOAST = 3;//弹出消息提示

    @SuppressLint("LongLogTag")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_instruction, null);
        LoggerUtils.d(TAG, "onCreateView: onCreateView");
        init();
        return view;
    }

    /**
     * Each field is created only when still null, so a repeated onCreateView reuses the existing
     * adapter and list; the handler and views, dropped in onDestroyView, are made anew.
     */
    private void init(){

        if(deviceInstructionImplement==null){
            deviceInstructionImplement = DeviceInstructionImplement.getInstance();
        }

        // Rebound on every onCreateView, because the singleton outlives this fragment and its
        // callbacks report to whichever view was set last.
        deviceInstructionImplement.setDeviceInstructionView(this);
        deviceInstructionImplement.setContext(getContext());

        if(instructionHandler==null){
            instructionHandler = new InstructionHandler(this);
        }

        if(deviceRecyclerView==null){
            deviceRecyclerView = view.findViewById(R.id.deviceTypeRecyclerView);
        }

        if(shrinkDataBeans==null){
            shrinkDataBeans = new ArrayList<>();
        }
        if(deviceTypeAdapter==null){
            deviceTypeAdapter = new DeviceTypeAdapter();
        }
        // The layout manager and adapter are set again each time because the RecyclerView is
        // looked up anew after onDestroyView nulls it.
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceRecyclerView.setAdapter(deviceTypeAdapter);

        if(deviceRefreshLayout==null){
            deviceRefreshLayout = view.findViewById(R.id.deviceTypeRefreshLayout);
        }
        deviceRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // finishRefresh(1000) ends the refresh animation after 1000 ms whatever the
                // request's outcome; loadData only starts the asynchronous request.
                refreshLayout.finishRefresh(1000);
                loadData();
            }
        });

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new UserFragment());
            }
        });


        // autoRefresh fires the listener above, so the list is loaded each time the view is
        // created.
        deviceRefreshLayout.autoRefresh();
    }

    @Override
    public boolean onBackPressed() {
        // Back is routed through the back button's click handler, so both lead to a new
        // UserFragment.
        view.findViewById(R.id.back).performClick();
        return false;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoggerUtils.d(TAG, "onDestroyView: onDestroyView");
        if(instructionHandler!=null){
            // Pending messages are removed so none of them reaches the fragment after its views
            // are gone.
            instructionHandler.removeCallbacksAndMessages(null);
            instructionHandler=null;
        }
        // Nulled so init finds the views of the next inflated layout; the adapter and list are
        // kept.
        deviceRecyclerView=null;
        deviceRefreshLayout=null;
    }

    @Override
    public void loadData() {
        // The list is emptied before the request; REFRESH_DATA appends the new items to it on
        // the main thread.
        shrinkDataBeans.clear();
        deviceInstructionImplement.getSomeInstruction();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResume() {
        super.onResume();
        LoggerUtils.d(TAG, "onResume: onResume");
    }

    class DeviceTypeAdapter extends RecyclerView.Adapter<DeviceTypeAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_device_instruction_type,parent,false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Guard for a position past the list's end; such a row is left as it was.
            if(position >= shrinkDataBeans.size()){
                return;
            }
            final DeviceInstructionBean.ShrinkDataBean bean = shrinkDataBeans.get(position);
            holder.itemView.setTag(bean.deviceName);
            holder.name.setText(bean.deviceName);
            // Picasso loads shrinkUrl asynchronously into the row image.
            Picasso.with(getContext()).load(bean.shrinkUrl).into(holder.image);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The result comes back through showInstructionImage, which also receives
                    // bean.deviceName for the image screen's title.
                    if(deviceInstructionImplement!=null){
                        deviceInstructionImplement.getInstructionImage(bean.deviceType,bean.deviceName);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shrinkDataBeans.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            final TextView name;
            final TextView text;
            final ImageView image;
            final ImageView image2;


            MyViewHolder(View itemView) {
                super(itemView);
                // AutoUtils.autoSize scales the row's views for the screen before they are looked
                // up.
                AutoUtils.autoSize(itemView);
                name = itemView.findViewById(R.id.name);
                text = itemView.findViewById(R.id.text);
                image = itemView.findViewById(R.id.image);
                image2 = itemView.findViewById(R.id.image2);
            }
        }

        /**
         * Null-safe count, returning 0 when the list has not been created.
         */
        public int getSize() {
            return shrinkDataBeans == null ? 0 : shrinkDataBeans.size();
        }
    }

    @Override
    public void showDeviceInstructionType(DeviceInstructionBean deviceInstructionBean) {
        Log.d(TAG, "showDeviceInstructionType: "+deviceInstructionBean);
        // Called on an OkHttp thread; a null bean or null list sends nothing, leaving the list as
        // loadData emptied it.
        if(deviceInstructionBean!=null){
            // This local shadows the field: it is the list from the response, which REFRESH_DATA
            // appends to the field.
            final List<DeviceInstructionBean.ShrinkDataBean> shrinkDataBeans = deviceInstructionBean.ShrinkData;
            if(shrinkDataBeans!=null){//数据不为空
                if(instructionHandler!=null)instructionHandler.obtainMessage(REFRESH_DATA,shrinkDataBeans).sendToTarget();
            }
        }
    }

    @Override
    public void error(String msg) {
        // Also runs on the callback thread, so the toast is posted to the handler instead of shown
        // here.
        if(instructionHandler!=null)instructionHandler.obtainMessage(SOME_MSG_TO_TOAST,msg).sendToTarget();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void showInstructionImage(DeviceInstructionImageBean deviceInstructionImageBean,String deviceName) {
        if(deviceInstructionImageBean!=null){
            // Only a stat of "03" opens the image screen; any other stat is shown as a toast of
            // its stateMessage.
            if(deviceInstructionImageBean.stat.equals("03")){
                //返回数据成功
                deviceInstructionImageBean.stateMessage=deviceName;
                // stateMessage now holds deviceName, and DeviceInstructionShowActivity shows that
                // field as its title.
                if(instructionHandler!=null)instructionHandler.obtainMessage(GO_TO_SHOW_IMAGE,deviceInstructionImageBean).sendToTarget();
            }else{
                error(deviceInstructionImageBean.stateMessage);
            }
        }

    }


    /**
     * Static with a weak reference, so queued messages don't keep the fragment alive; a message
     * arriving after the fragment is collected is ignored.
     */
    static class InstructionHandler extends Handler {

        WeakReference<DeviceInstructionFragment> weakReference;
        public InstructionHandler(DeviceInstructionFragment fragment){
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceInstructionFragment fragment = weakReference.get();
            if(fragment==null){
                return;
            }

            switch (msg.what){
                case REFRESH_DATA://刷新数据
                    // The items are added here, on the thread the list is laid out on.
                    fragment.shrinkDataBeans.addAll((List<DeviceInstructionBean.ShrinkDataBean>) msg.obj);
                    fragment.deviceTypeAdapter.notifyDataSetChanged();
                    break;
                case GO_TO_SHOW_IMAGE://跳转到图片展示界面
                    DeviceInstructionImageBean imageBean = (DeviceInstructionImageBean) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(fragment.getContext(), DeviceInstructionShowActivity.class);
                    // The bean goes in as a serializable extra under "imageList", the key the
                    // activity reads back.
                    intent.putExtra("imageList",imageBean);
                    fragment.startActivity(intent);

                    break;
                case SOME_MSG_TO_TOAST://提示某些信息

                    Toast.makeText(fragment.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }
}
