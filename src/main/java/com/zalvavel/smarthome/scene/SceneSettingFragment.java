/*
 * Lets the user choose one scene icon and a set of devices for a scene, then asks ApiService to
 * save that scene. init runs from onCreateView and fills two shared lists through
 * loadSceneDataList: pics holds the six icon entries shown in a grid, and devices holds the
 * current gateway's devices shown in a RecyclerView. Tapping a grid icon marks it as the only
 * selected entry in pics, and tapping a device row adds it to or removes it from selectDevices.
 * The save button joins the selected bar codes and the chosen icon name into an Intent carrying a
 * Messenger around mHandler. ApiService replies to mHandler with 150 (saved, then back to
 * SceneFragment) or 151 (failed).
 */
package com.zalvavel.smarthome.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.user.UserFragment;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.WXDevice;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SceneSettingFragment extends BaseFragment {

    private String TAG = SceneSettingFragment.class.getSimpleName();
    private View view;
    private RecyclerView recyclerView;
    private DevicesAdapter adapter;
    /**
     * Rows of the device list, rebuilt from the current gateway by loadSceneDataList; types 50 to
     * 54 and devices without a type are left out.
     */
    private List<WXDevice> devices = new ArrayList<>();
    /**
     * Devices the user has ticked, matched by bar code rather than by object; their order here
     * becomes the order of bar codes in controlCodes.
     */
    private List<WXDevice> selectDevices = new ArrayList<>();
    /**
     * One map per scene icon with keys select (Boolean), name (String), normal and normal_yellow
     * (drawable ids); the grid adapter draws from it and the save click takes the first entry
     * whose select is true.
     */
    private List<HashMap<String, Object>> pics = new ArrayList<>();
    /**
     * Keys read from it are loopName, loopImage, barCode and loopCode; the save click reads
     * barCode and loopCode from it with no null check.
     */
    private HashMap<String, String> deviceHashMap;
    private TitleContentAdapter titleContentAdapter;


    /**
     * Runs on the main thread, and is handed to ApiService inside a Messenger so the service's
     * replies land here; 153 is posted by the save click itself rather than by the service.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 150) {
                Log.i(TAG, "保存场景成功" + msg.obj);
                ToastUtils.showShort("保存场景成功");
                // The broadcast is sent before the fragment is replaced, so listeners of
                // "setting.scene" are told even though this page is leaving, or has already been
                // left (the view keeps its context then, and nothing is replaced).
                view.getContext().sendBroadcast(new Intent("setting.scene"));
                if (isAdded()) replaceFragment(new SceneFragment());
            } else if (msg.what == 151) {
                // The failure reply must carry a non-null obj, because toString is called on it.
                Log.i(TAG, "保存场景失败" + msg.obj.toString());
                ToastUtils.showShort("保存场景失败");
            } else if (msg.what == 153) {
                Log.i(TAG, "保存场景开始");
                ToastUtils.showLong("开始保存场景...");
            }
        }
    };


    // 1 返回场景页，其他返回用户页
    private int typeInput = 0;

    public void setTypeInput(int typeInput) {
        this.typeInput = typeInput;
    }

    public int getTypeInput() {
        return typeInput;
    }

    /**
     * init reads the map only once, from onCreateView, so it has to be set before the view is
     * created for the title and the preselected icon to use it.
     */
    public void setDeviceHashMap(HashMap<String, String> deviceHashMap) {
        this.deviceHashMap = deviceHashMap;
    }

    public HashMap<String, String> getDeviceHashMap() {
        return deviceHashMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs on every onCreateView, so pics and devices are cleared and rebuilt each time
        // the view is recreated, while selectDevices keeps its contents.
        view = inflater.inflate(R.layout.fragment_scene_setting, container, false);
        init();
        return view;
    }


    @Override
    public boolean onBackPressed() {
        // The hardware back key goes through the same listener as the on-screen back button, and
        // returning true consumes the key.
        view.findViewById(R.id.back).performClick();
        return true;
    }

    /**
     * 初始化
     */
    private void init() {

        //设置标题
        if (deviceHashMap != null) {
            // The title falls back to the default text when there is no map or the map has no
            // loopName.
            String loopName = deviceHashMap.get("loopName");
            ((TextView) view.findViewById(R.id.title)).setText(loopName == null ? "场景设置" : loopName);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText("场景设置");
        }

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a typeInput of 1 returns to SceneFragment; 0, which is the default, and any
                // other value go to UserFragment.
                if (getTypeInput() == 1) {
                    replaceFragment(new SceneFragment());
                } else {
                    replaceFragment(new UserFragment());
                }
            }
        });


        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //确定选择的个性图标
                String resPic = "";
                for (HashMap<String, Object> pic : pics) {
                    if ((boolean) pic.get("select")) {
                        resPic = pic.get("name").toString();
                        break;
                    }
                }
                Log.i(TAG, "当前选择的图片为：" + resPic);


                //确定选择的设备
                String controlCode = "[";
                for (int i = 0; i < selectDevices.size(); i++) {
                    WXDevice wxDevice = selectDevices.get(i);
                    if (i == selectDevices.size() - 1) {
                        controlCode += wxDevice.getBarCode();
                    } else {
                        controlCode += wxDevice.getBarCode() + ",";
                    }
                }
                controlCode += "]";
                Log.i(TAG, "当前添加的设备有:" + controlCode);



                // A zero delay still queues the message, so the start toast is shown after this
                // click handler returns.
                mHandler.sendEmptyMessageDelayed(153, 0);
                //开始保存
                Intent intent = new Intent(getContext(), ApiService.class);
                intent.setAction("scene_setting");
                intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                intent.putExtra("barCode", deviceHashMap.get("barCode"));
                intent.putExtra("loopCode", deviceHashMap.get("loopCode"));
                intent.putExtra("controlCodes", controlCode);
                intent.putExtra("image", resPic);
                intent.putExtra("messenger", new Messenger(mHandler));
                getContext().startService(intent);
            }
        });



        //初始化HeadGridView
        LinearLayout showtitle = view.findViewById(R.id.showtitle);
        // loadSceneDataList has to run before initgridview, because the grid's width is computed
        // from pics.size().
        loadSceneDataList();
        titleContentAdapter = new TitleContentAdapter(getContext(), pics);
        initgridview(showtitle, titleContentAdapter);

        //初始化Devices RecyclerView
        adapter = new DevicesAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


    /*
     * 初始化头部的gridview
     */
    private void initgridview(LinearLayout showtitle, TitleContentAdapter titleAdapter) {

        // 获取屏幕分辨率宽度
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // Each icon gets a sixth of the screen width; on a 1080-pixel-wide screen that is 180
        // pixels per column.
        int columnWidth = windowWidth / 6; // 每个列的大小
        GridView gridView = new GridView(getContext());
        gridView.setColumnWidth(columnWidth); // 设置每列的宽度
        gridView.setNumColumns(GridView.AUTO_FIT); // 列数自适应
        gridView.setGravity(Gravity.CENTER); // 位置居中

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {   // 点击项的监听
                Log.i("onClick", "这是外部");
                // Selection is single-choice: the tapped position becomes true and every other
                // entry becomes false, then the adapter redraws all icons.
                for (int i = 0; i < pics.size(); i++) {
                    HashMap<String, Object> item = pics.get(i);
                    if (position == i) {
                        item.put("select", true);
                    } else {
                        item.put("select", false);
                    }
                }
                titleContentAdapter.notifyDataSetChanged();
            }
        });

        // 计算宽度
        int width = columnWidth * (pics.size());
        // 设置宽度
        gridView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        gridView.setAdapter(titleAdapter);  // 设置gridview的Adapter
        showtitle.addView(gridView); // 添加
    }



    //获取pics列表数据
    private void loadSceneDataList() {

        // The order of these names is the order of the icons in the grid.
        String[] sceneNames = {"scene_default", "scene_goHome", "scene_outHome", "scene_meeting", "scene_dinner", "scene_movie"};

        String loopImage = "";
        if (deviceHashMap != null) {
            loopImage = deviceHashMap.get("loopImage");
        }
        pics.clear();
        for (int i = 0; i < sceneNames.length; i++) {
            String sceneName = sceneNames[i];

            HashMap<String, Object> map = new HashMap<String, Object>();
            // The icon whose name equals the loop's current image starts selected; if loopImage is
            // null or matches no name, none starts selected.
            if (sceneName.equals(loopImage)) {
                map.put("select", true);
            } else {
                map.put("select", false);
            }

            map.put("name", sceneName);
            switch (sceneName) {
                case "scene_default":
                    map.put("normal", R.drawable.scene_default);
                    map.put("normal_yellow", R.drawable.scene_default_yellow);
                    break;
                case "scene_goHome":
                    map.put("normal", R.drawable.scene_gohome);
                    map.put("normal_yellow", R.drawable.scene_gohome_yellow);
                    break;
                case "scene_outHome":
                    map.put("normal", R.drawable.scene_outhome);
                    map.put("normal_yellow", R.drawable.scene_outhome_yellow);
                    break;
                case "scene_meeting":
                    map.put("normal", R.drawable.scene_meeting);
                    map.put("normal_yellow", R.drawable.scene_meeting_yellow);
                    break;
                case "scene_dinner":
                    map.put("normal", R.drawable.scene_dinner);
                    map.put("normal_yellow", R.drawable.scene_dinner_yellow);
                    break;
                case "scene_movie":
                    map.put("normal", R.drawable.scene_movie);
                    map.put("normal_yellow", R.drawable.scene_movie_yellow);
                    break;
                // Each name in sceneNames needs a case above, because getView unboxes normal and
                // normal_yellow to int.
                default:
                    break;
            }
            pics.add(map);
        }

        //获取的设备有效性校验
        Gateway gateway = DataUtils.getCurGateWay();
        // On either early return, pics is already filled but devices keeps whatever it held
        // before, since it is cleared only further down.
        if (gateway == null) {
            ToastUtils.showShort("当前没有可以操作的网关");
            return;
        }
        Collection<WXDevice> deviceSet = gateway.devices.values();
        if (deviceSet.size() <= 0) {
            ToastUtils.showShort("当前网关下没有可用的设备");
            return;
        }

        devices.clear();
        for (WXDevice device : deviceSet) {
            String type = device.getDeviceType();
            // Devices without a type are skipped before the switch, which would throw on a null
            // string.
            if (type == null) continue;
            switch (device.getDeviceType()) {
                // 这些类型不参与场景
                case "50":
                case "51":
                case "52":
                case "53":
                case "54":
                    break;
                default:
                    devices.add(device);
            }
        }
        Log.i(TAG, "设备数量：" + devices.size());
    }


    /**
     * Devices RecyclerView Adapter
     */
    class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_device_scene without being attached; the RecyclerView
            // attaches it itself.
            return new MyViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_device_scene, parent, false));
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final WXDevice d = devices.get(position);

            // Any image name other than the lock or window names, including switch_image, shows
            // the switch icon.
            switch (d.getDeviceImage()) {
                case "lock_image":
                    holder.image.setImageResource(R.drawable.device_cell_lock);
                    break;
                case "win_image":
                    holder.image.setImageResource(R.drawable.device_cell_win);
                    break;
                case "switch_image":
                    holder.image.setImageResource(R.drawable.device_cell_switch);
                    break;
                default:
                    holder.image.setImageResource(R.drawable.device_cell_switch);
                    break;
            }

            holder.name.setText(d.getDeviceName());
            holder.barCode.setText(d.getBarCode());
            // Rows are recycled, so the mark is set from selectDevices on each bind.
            holder.selMark.setImageResource(R.drawable.ckb_normal);
            for (WXDevice device : selectDevices) {
                if (d.getBarCode().equals(device.getBarCode())) holder.selMark.setImageResource(R.drawable.ckb_selected);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles membership: if a device with the same bar code is already in
                    // selectDevices it is removed, otherwise this device is added.
                    boolean isAdded = true;
                    for (WXDevice device : selectDevices) {
                        if (d.getBarCode().equals(device.getBarCode())) {
                            isAdded = false;
                            // The loop breaks right after removing, because continuing a for-each
                            // over a list just changed would throw
                            // ConcurrentModificationException.
                            selectDevices.remove(device);
                            holder.selMark.setImageResource(R.drawable.ckb_normal);
                            break;
                        }
                    }
                    if (isAdded) {
                        selectDevices.add(d);
                        holder.selMark.setImageResource(R.drawable.ckb_selected);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            if (devices == null) return 0;
            return devices.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public TextView barCode;
            public ImageView image;
            public ImageView selMark;

            MyViewHolder(View itemView) {
                super(itemView);
                // Scales the row's inflated dimensions to the screen, as the autolayout library
                // does, before the child views are looked up.
                AutoUtils.autoSize(itemView);
                name = itemView.findViewById(R.id.name);
                barCode = itemView.findViewById(R.id.barcode);
                image = itemView.findViewById(R.id.image);
                selMark = itemView.findViewById(R.id.sel_mark);
            }
        }
    }


    /**
     * 头部的adapter
     */
    public class TitleContentAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        /**
         * The holder field is overwritten on every getView call, so it only refers to the row
         * currently being bound.
         */
        private ViewHolder holder;
        private List<HashMap<String, Object>> titleContents;

        public TitleContentAdapter(Context context, List<HashMap<String, Object>> titleContents) {
            this.context = context;
            this.titleContents = titleContents;
            inflater = LayoutInflater.from(context);   // 从当前上下文获取填充器

        }

        @Override
        public int getCount() {
            // Both branches return titleContents.size(), so an empty list gives 0 either way.
            if (titleContents.size() == 0) {
                return 0;
            }
            return titleContents.size();
        }

        @Override
        public Object getItem(int position) {
            return titleContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        //获取视图
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {   // 如果为空
                holder = new ViewHolder();   // holder：视图容器，保存子View组件
                // Inflating with a null parent drops the layout's root layout parameters, and the
                // GridView supplies its own.
                convertView = inflater.inflate(R.layout.scene_title, null);   // 打开视图文件，返回View对象
                convertView.setTag(holder);//绑定ViewHolder对象
                holder.imageView = convertView.findViewById(R.id.scene_icon);
            } else {         // 如果不空
                holder = (ViewHolder) convertView.getTag(); // holder容器直接获取视图中的view
            }
            HashMap<String, Object> map = titleContents.get(position);
            // Every map built by loadSceneDataList has select, normal and normal_yellow, so these
            // casts hold for all six entries; a selected icon is drawn from its yellow drawable.
            if ((boolean) map.get("select")) {
                holder.imageView.setImageResource((int) map.get("normal_yellow"));
            } else {
                holder.imageView.setImageResource((int) map.get("normal"));
            }
            return convertView;
        }


        @Override
        public void onClick(View v) {

        }

        class ViewHolder {
            private TextView titleTV;
            private ImageView imageView;
        }
    }


}
