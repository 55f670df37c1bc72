/*
 * Lists the IR remote controllers stored under one gateway and lets the user open, rename or
 * delete them. init wires the views and calls autoRefresh, whose refresh listener starts
 * ApiService with a Messenger wrapping mHandler. Replies come back to mHandler as Message codes;
 * on success it rebuilds the shared controllers list and tells the adapter, or refreshes again
 * after a rename or delete. The adapter maps each controller's type to an icon and, on click,
 * stacks that type's screen over this one. A long click opens IRSetControllerDialog, whose status
 * on dismiss chooses rename or delete; setWxDevice must be called before the view is created,
 * since the first refresh reads the device's bar code.
 */
package com.zalvavel.smarthome.ir;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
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
import android.view.KeyEvent;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class IRDeviceFragment extends Fragment {
    /**
     * Backing data for the adapter. Each entry holds the string keys controllerType,
     * controllerNumber, controllerName and deviceCode, and is replaced wholesale on each
     * successful 158 reply.
     */
    List<HashMap<String, String>> controllers=new ArrayList<>();

    /**
     * Codes compared against the parsed controllerType; a controller of any other type gets no
     * icon and does nothing on click.
     */
    public static int TYPE_TV=2;//电视
    public static int TYPE_AIR=5;//空调
    public static int TYPE_PRO=6;//投影
    RecyclerView recyclerView;
    /**
     * One progress dialog shared by rename and delete; the 208 to 211 branches dismiss whichever
     * is current.
     */
    private ProgressDialog dialogDelete;
    private RefreshLayout refreshLayout;
    View view;
    Context context;
    IRDeviceAdapter adapter;
    /**
     * Held only in a field, not in the arguments Bundle, so a fragment re-created by the framework
     * starts with it null.
     */
    private WXDevice wxDevice;

    public void setWxDevice(WXDevice wxDevice) {
        this.wxDevice = wxDevice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        view =inflater.inflate(R.layout.fragment_ir_device, container, false);
        init();
        return view;
    }

    void init(){
        // The title is set only when a device was supplied; otherwise the layout's own text stays.
        if(wxDevice!=null) ((TextView)view.findViewById(R.id.title)).setText(wxDevice.getDeviceName());
        context=getActivity();
        adapter=new IRDeviceAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter is attached before autoRefresh below, so rows arriving later through
        // mHandler appear once notifyDataSetChanged runs.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulates a hardware BACK press by running the input shell command; an
                // IOException from starting the process is only logged.
                try { Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK); }
                catch (IOException e) { Log.e("Exception when doBack", e.toString()); }
            }
        });
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IRTypeFragment fragment=new IRTypeFragment();
                fragment.setWxDevice(wxDevice);
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                // add rather than replace keeps this list beneath the new screen, and the
                // back-stack entry lets BACK pop it off.
                transaction.add(R.id.ir_content, fragment,"IRDevice");
                transaction.addToBackStack("IRDevice");
                transaction.commit();
            }
        });

        /**
         * 刷新相关设置
         */
        refreshLayout  = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // Ends the refresh animation after one second whether or not the request has
                    // answered; the list changes only when the 158 reply is handled.
                    refreshLayout.finishRefresh(1000);
                    requestControllerList(wxDevice);
                }
            });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    // No paging: load-more only closes its footer after one second.
                    refreshLayout.finishLoadMore(1000);
                }
            });
        // Triggers onRefresh above, which performs the first fetch of the list.
        refreshLayout.autoRefresh();
    }

    class IRDeviceAdapter extends RecyclerView.Adapter<IRDeviceAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_type, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final HashMap<String, String> controller=controllers.get(position);
            // The type string is parsed once and used both to pick the icon and to pick the screen
            // opened on click.
            int type=Integer.parseInt(controller.get("controllerType"));
            if(type==TYPE_TV) holder.image.setImageResource(R.drawable.device_tv);
            else if(type==TYPE_AIR) holder.image.setImageResource(R.drawable.device_air);
            else if(type==TYPE_PRO) holder.image.setImageResource(R.drawable.device_pro);
            else holder.image.setImageDrawable(null);
            holder.name.setText(controller.get("controllerName"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each known type opens its own screen with the controller map; the three
                    // branches differ only in the fragment class.
                    if(type==TYPE_TV) {
                        IRTVFragment fragment=new IRTVFragment();
                        fragment.setController(controller);
                        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                        transaction.add(R.id.ir_content, fragment,"IRDevice");
                        transaction.addToBackStack("IRDevice");
                        transaction.commit();
                    }
                    else if(type==TYPE_AIR) {
                        IRACFragment fragment=new IRACFragment();
                        fragment.setController(controller);
                        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                        transaction.add(R.id.ir_content, fragment,"IRDevice");
                        transaction.addToBackStack("IRDevice");
                        transaction.commit();
                    }
                    else if(type==TYPE_PRO) {
                        IRPROFragment fragment=new IRPROFragment();
                        fragment.setController(controller);
                        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                        transaction.add(R.id.ir_content, fragment,"IRDevice");
                        transaction.addToBackStack("IRDevice");
                        transaction.commit();
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    settingLongClick(controller);
                    // Returning true consumes the long press so the click listener does not fire
                    // as well.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return controllers.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            final ImageView image;

            MyViewHolder(View view) {
                super(view);
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                image = view.findViewById(R.id.image);
            }
        }
    }

    /**
     * 请求遥控器列表
     */
    private void requestControllerList(WXDevice device){
        // The request is asynchronous: ApiService gets the gateway bar code and the Messenger, and
        // the answer arrives later on mHandler as message 158 or 159.
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.setAction("get_all_controller");
        intent.putExtra("barCode", device.getBarCode());
        intent.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(intent);
    }

    /**
     * Handles ApiService replies on the thread that created the fragment. Result maps carry
     * "stat", and "03" means success. 158 is the list result, 159 a list failure that is ignored,
     * 208 and 210 the rename and delete results, and 209 and 211 their failure notices.
     */
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 158://请求网关下所有遥控器
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> map=(HashMap<String, Object>) msg.obj;
                        String result = map.get("stat").toString();
                        // The list is cleared only on success, so a failed refresh leaves the old
                        // rows on screen.
                        if (result.equals("03")) {//获取数据成功
                            controllers.clear();
                            // Each entry of remoteControl is copied to plain strings, and the
                            // gateway bar code is added as deviceCode, because rename and delete
                            // need both deviceCode and controllerNumber later.
                            ArrayList<LinkedTreeMap> arrayList=(ArrayList<LinkedTreeMap>) map.get("remoteControl");
                            for(LinkedTreeMap linkedTreeMap:arrayList){
                                HashMap<String,String> hashMap=new HashMap<>();
                                hashMap.put("controllerType",linkedTreeMap.get("controllerType").toString());
                                hashMap.put("controllerNumber",linkedTreeMap.get("controllerNumber").toString());
                                hashMap.put("controllerName",linkedTreeMap.get("controllerName").toString());
                                hashMap.put("deviceCode",wxDevice.getBarCode());
                                controllers.add(hashMap);
                            }
                            if(adapter!=null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 159://请求网关下所有遥控器失败

                    break;
                case 208://修改名称结果
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> map=(HashMap<String, Object>) msg.obj;
                        String result = map.get("stat").toString();
                        if (result.equals("03")) {//修改成功
                            // A success triggers a new list request, so the changed name shows
                            // only after the following 158 reply.
                            refreshLayout.autoRefresh();
                            ToastUtils.showShort("修改名称成功");
                            if(dialogDelete!=null) dialogDelete.dismiss();
                        }
                        else{
                            // Any non-"03" stat, or a missing map, is re-posted as 209 so one
                            // branch shows the failure toast and dismisses the progress dialog.
                            mHandler.sendEmptyMessageDelayed(209,0);
                        }
                    }
                    else{
                        mHandler.sendEmptyMessageDelayed(209,0);
                    }
                    break;
                case 209://修改名称失败
                    ToastUtils.showShort("修改名称失败!");
                    if(dialogDelete!=null) dialogDelete.dismiss();
                    break;
                case 210://删除结果
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> map=(HashMap<String, Object>) msg.obj;
                        String result = map.get("stat").toString();
                        if (result.equals("03")) {//删除成功
                            // As with rename, the deleted row disappears only after the refreshed
                            // list arrives.
                            refreshLayout.autoRefresh();
                            ToastUtils.showShort("删除成功!");
                            if(dialogDelete!=null) dialogDelete.dismiss();
                        }
                        else{
                            // Failures are funneled to 211 in the same way that rename failures go
                            // to 209.
                            mHandler.sendEmptyMessageDelayed(211,0);
                        }
                    }
                    else{
                        mHandler.sendEmptyMessageDelayed(211,0);
                    }
                    break;
                case 211://删除失败
                    ToastUtils.showShort("删除失败!");
                    if(dialogDelete!=null) dialogDelete.dismiss();
                    break;
            }
        }
    };

    /**
     * 修改遥控器名称Dialog
     */
    private void editControllerNameDialog(final HashMap<String, String> controller){
        // A null root is used because the view is handed to the AlertDialog rather than to a
        // parent layout.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_input,null);
        final EditText et= v.findViewById(R.id.edit);

        final AlertDialog alertdialog=new AlertDialog.Builder(getActivity()).setView(v).create();
        v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s=et.getText().toString();
                // A blank or whitespace-only name such as "   " is rejected with a toast and sends
                // no request.
                if(!StringUtils.isTrimEmpty(s)){
                    // Assigned to the shared field so the 208 or 209 branch can dismiss it when
                    // ApiService answers.
                    dialogDelete = ProgressDialog.show(getActivity(), "", "正在修改名称...");
                    Intent intent = new Intent(getActivity(), ApiService.class);
                    intent.setAction("modify_controller_name");
                    intent.putExtra("messenger", new Messenger(mHandler));
                    intent.putExtra("deviceCode", controller.get("deviceCode"));
                    intent.putExtra("controllerNumber", controller.get("controllerNumber"));
                    intent.putExtra("controllerName", s);
                    getActivity().startService(intent);//修改名称
                }
                else{
                    ToastUtils.showShort("名称不能为空!");
                }
                // The input dialog closes in both cases, so after an empty name the user must
                // long-press again to retry.
                alertdialog.dismiss();
            }
        });
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
    }

    /**
     * 长按设置
     */
    private void settingLongClick(final HashMap<String, String> controller){
        // The set dialog records the user's choice in status, and the choice is acted on only once
        // that dialog has closed.
        final IRSetControllerDialog dialogAlert=new IRSetControllerDialog(getActivity(),controller);
        dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Status 1 opens the rename dialog and 2 sends the delete request; any other
                // value, such as a dismiss without a choice, does nothing.
                switch (dialogAlert.status){
                    case 1://修改遥控器名称
                        editControllerNameDialog(controller);
                        break;
                     case 2://删除遥控器
                         // Shown before the service starts, and closed by the 210 or 211 branch
                         // when the result comes back.
                         dialogDelete=ProgressDialog.show(getActivity(),"","正在删除...");
                         Intent intent = new Intent(getActivity(), ApiService.class);
                         intent.setAction("delete_controller");
                         intent.putExtra("messenger", new Messenger(mHandler));
                         intent.putExtra("controllerNumber",controller.get("controllerNumber"));
                         intent.putExtra("deviceCode", controller.get("deviceCode"));
                         getActivity().startService(intent);//删除遥控器
                         break;
                }
            }
        });
        dialogAlert.show();
    }

}
