/*
 * Lists three appliance kinds and opens an IRBrandFragment for the one tapped. The list position
 * sets both the row's icon and label and the device type id given to the brand screen. setWxDevice
 * must be called before any row is tapped, because the click handler reads the bar code from it.
 * The brand fragment is added over this one inside R.id.ir_content and placed on the back stack.
 */
package com.zalvavel.smarthome.ir;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.ir.brands.IRBrandFragment;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;

@SuppressLint("ValidFragment")
public class IRTypeFragment extends Fragment {
    private WXDevice wxDevice;
    public void setWxDevice(WXDevice wxDevice) {
        this.wxDevice = wxDevice;
    }
    View view;
    Context context;
    IRTypeAdapter adapter;
    RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ir_type, container, false);
        init();
        return view;
    }

    void init() {
        // The adapter inflates rows with this context, so it is stored before the adapter is
        // attached.
        context = getActivity();
        adapter = new IRTypeAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The BACK key is sent through the shell so it acts like a hardware back
                    // press.
                    Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
                } catch (IOException e) {
                    Log.e("Exception when doBack", e.toString());
                }
            }
        });
    }

    class IRTypeAdapter extends RecyclerView.Adapter<IRTypeAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device_type, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Rows are fixed by position. getItemCount returns 3, so positions 0 to 2 always hit a
            // case.
            switch (position){
                case 0:
                    holder.image.setImageResource(R.drawable.device_tv);
                    holder.name.setText("电视");
                    break;
                case 1:
                    holder.image.setImageResource(R.drawable.device_air);
                    holder.name.setText("空调");
                    break;
                case 2:
                    holder.image.setImageResource(R.drawable.device_pro);
                    holder.name.setText("投影机");
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deviceTypeID = "";
                    // position is captured when the row is bound and is read again here to choose
                    // the type id string.
                    switch (position){
                        case 0:
                            deviceTypeID = "2";//电视
                            break;
                        case 1:
                            deviceTypeID = "5";//空调
                            break;
                        case 2:
                            deviceTypeID = "6";//投影机
                            break;
                    }
                    // Guards against a position outside the three known rows; nothing opens for
                    // one.
                    if(deviceTypeID.equals("")){
                        return;
                    }
                    IRBrandFragment fragment = new IRBrandFragment();
                    fragment.setBarCode(wxDevice.getBarCode());
                    fragment.setDevicetypeId(deviceTypeID);
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    // Using add keeps this list underneath. addToBackStack makes back pop the
                    // brand screen and return here.
                    transaction.add(R.id.ir_content, fragment, "IRDevice");
                    transaction.addToBackStack("IRDevice");
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Must match the three cases in onBindViewHolder.
            return 3;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            final ImageView image;

            MyViewHolder(View view) {
                super(view);
                // Scales the inflated row's sizes with the AutoLayout helper before its views are
                // looked up.
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                image = view.findViewById(R.id.image);
            }
        }
    }
}
