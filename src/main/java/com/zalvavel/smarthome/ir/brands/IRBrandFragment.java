/*
 * Shows the brands of one infrared appliance type and opens a remote screen for the picked brand.
 * init asks ApiService for the brand list with the bar code and type id. mHandler copies the reply
 * into brands and refreshes IRBrandAdapter. The adapter shows each brand with an icon for the
 * type. A tap builds a controller map and hands it to the remote fragment for that type, which is
 * pushed over this list on the ir_content container.
 */
package com.zalvavel.smarthome.ir.brands;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.ir.IRACFragment;
import com.zalvavel.smarthome.ir.IRDeviceFragment;
import com.zalvavel.smarthome.ir.IRPROFragment;
import com.zalvavel.smarthome.ir.IRTVFragment;
import com.quamera.wxapi.ApiService;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Brands of one appliance type. A tap on a brand opens that type's remote screen in test mode, which
 * then steps through the brand's code sets. setBarCode and setDevicetypeId must be called before
 * the fragment is committed.
 */
@SuppressLint("ValidFragment")
public class IRBrandFragment extends Fragment {
    /**
     * Each entry holds the two strings "brandID" and "brandName" copied from the reply. mHandler
     * changes this list in place and the adapter reads it by position, so both always see the same
     * list object.
     */
    List<HashMap<String, String>> brands = new ArrayList<>();
    private String barCode;
    /**
     * Kept as a string for the request and the controller map, but onBindViewHolder parses it with
     * Integer.parseInt, so it must hold a decimal number that can be compared with the
     * IRDeviceFragment type constants.
     */
    private String devicetypeId;
    View view;
    Context context;
    IRBrandAdapter adapter;
    RecyclerView recyclerView;

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setDevicetypeId(String devicetypeId) {
        this.devicetypeId = devicetypeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ir_brand, container, false);
        init();
        return view;
    }

    void init() {
        context = getActivity();
        adapter = new IRBrandAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Goes back by running the shell "input" command with the back key code
                    // instead of calling into the activity. If the command cannot be started, the
                    // IOException is only logged and the screen stays.
                    Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
                } catch (IOException e) {
                    Log.e("Exception when doBack", e.toString());
                }
            }
        });
        // The reply comes back to mHandler as 212 (brand list) or 213 (failure).
        Intent intent = new Intent(getActivity(), ApiService.class);
        intent.setAction("get_controller_brand_list");
        intent.putExtra("deviceCode", barCode);
        intent.putExtra("deviceTypeId", devicetypeId);
        intent.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(intent);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 212://品牌列表
                    // A reply that is null or not a HashMap is turned into message 213 with no
                    // obj, so the user sees only "错误异常" with no detail.
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                        // "03" is the success stat. Any other stat shows the server's stateMessage
                        // and leaves the current list as it is.
                        if ("03".equals(map.get("stat"))) {
                            // Clearing first means that a second successful reply replaces the
                            // list instead of adding its brands after the old ones.
                            brands.clear();
                            ArrayList<LinkedTreeMap> arrayList = (ArrayList<LinkedTreeMap>) map.get("brandList");
                            // Gson gives each JSON object in brandList as a LinkedTreeMap. Only
                            // brandID and brandName are kept, as strings made by toString.
                            for (LinkedTreeMap linkedTreeMap : arrayList) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("brandID", linkedTreeMap.get("brandID").toString());
                                hashMap.put("brandName", linkedTreeMap.get("brandName").toString());
                                brands.add(hashMap);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShort("" + map.get("stateMessage"));
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(213, 0);
                    }
                    break;
                case 213://获取品牌失败
                    // The IOException's message is added only when obj is one. A 213 sent from the
                    // 212 branch carries no obj.
                    ToastUtils.showShort(msg.obj != null && msg.obj instanceof IOException ? ("错误异常" + ((IOException) msg.obj).getMessage()) : "错误异常");
                    break;
            }
        }
    };

    class IRBrandAdapter extends RecyclerView.Adapter<IRBrandAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_type, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final HashMap<String, String> brand = brands.get(position);
            // Parsed again on every bind. Only the TV, air conditioner and projector types set an
            // icon; any other type leaves the holder's image as it was.
            final int type = Integer.parseInt(devicetypeId);
            if (type == IRDeviceFragment.TYPE_TV) holder.image.setImageResource(R.drawable.device_tv);
            else if (type == IRDeviceFragment.TYPE_AIR) holder.image.setImageResource(R.drawable.device_air);
            else if (type == IRDeviceFragment.TYPE_PRO) holder.image.setImageResource(R.drawable.device_pro);
            holder.name.setText(brand.get("brandName"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remote screens run in test mode from these keys; the brand name is the
                    // default name offered when the found code set is saved.
                    HashMap<String, String> controller = new HashMap<>();
                    // Also carries the bar code, type and brand id, so the remote screen can work
                    // from this map alone.
                    controller.put("isTest", "YES");
                    controller.put("deviceCode", barCode);
                    controller.put("controllerType", devicetypeId);
                    controller.put("brandID", brand.get("brandID"));
                    controller.put("controllerName", brand.get("brandName"));
                    // The same type decides which remote screen is built. For an unknown type the
                    // tap returns early and nothing opens.
                    Fragment fragment;
                    if (type == IRDeviceFragment.TYPE_TV) {
                        IRTVFragment f = new IRTVFragment();
                        f.setController(controller);
                        fragment = f;
                    } else if (type == IRDeviceFragment.TYPE_AIR) {
                        IRACFragment f = new IRACFragment();
                        f.setController(controller);
                        fragment = f;
                    } else if (type == IRDeviceFragment.TYPE_PRO) {
                        IRPROFragment f = new IRPROFragment();
                        f.setController(controller);
                        fragment = f;
                    } else {
                        return;
                    }
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    // add keeps this list alive under the remote screen. addToBackStack lets the
                    // back key pop the remote screen and show the brands again. The tag "IRDevice"
                    // names the added fragment.
                    transaction.add(R.id.ir_content, fragment, "IRDevice");
                    transaction.addToBackStack("IRDevice");
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return brands.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            final ImageView image;

            MyViewHolder(View view) {
                super(view);
                // Lets the autolayout library rescale the inflated row's sizes before its views
                // are looked up.
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                image = view.findViewById(R.id.image);
            }
        }
    }
}
