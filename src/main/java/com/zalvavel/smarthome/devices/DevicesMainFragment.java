/*
 * Builds the device screen. A fixed list of nine device types is loaded once in onCreate. That
 * list feeds both a horizontally scrollable tab strip (a GridView inside the HorizontalScrollView)
 * and a ViewPager holding one DevicesFragment per type. Tapping a tab sets the pager's page, and
 * any page change highlights the matching tab and scrolls the strip, so tab index, page index and
 * deviceTypeList order must stay aligned. The inflated view and the fragment list are kept across
 * onCreateView calls, so returning to this fragment reuses them instead of rebuilding them.
 */
package com.zalvavel.smarthome.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.zalvavel.smarthome.utils.ScanCodeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 集合所有设备种类
 */
public class DevicesMainFragment extends BaseFragment {
    private String TAG = DevicesMainFragment.class.getSimpleName();
    private ViewPager viewpager;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Raw list of DevicesFragment instances, one per device type in deviceTypeList order. It is
     * built only when null, so the same child fragments are reused when init runs again.
     */
    private ArrayList fragments;
    /**
     * Cached root view. Once it is non-null, onCreateView takes the reuse branch and skips init.
     */
    private View view;
    private TitleContentAdapter titleContentAdapter;
    //设备类型数据
    private List<HashMap<String, Object>> deviceTypeList = new ArrayList<>();
    private DevicesPageAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here, before onCreateView, guarantees init sees the full list when it builds the
        // tabs and pages.
        loadDeviceTypeList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned; adding it while still attached would throw IllegalStateException.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_devices_main, container, false);
        init();
        return view;
    }


    private void init() {

        TextView title = view.findViewById(R.id.title);
        title.setText("设备");

        //设备滚动条
        horizontalScrollView = view.findViewById(R.id.horizontal);

        //添加按钮
        View add = view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ScanCodeActivity.class);
                intent.putExtra("title", "添加设备");
                startActivity(intent);
            }
        });

        //设备类型TextView条目
        LinearLayout showtitle = view.findViewById(R.id.showtitle);
        // The adapter holds deviceTypeList by reference, so the tab strip shows exactly the types
        // the pager pages are built from, in the same order.
        titleContentAdapter = new TitleContentAdapter(getContext(), deviceTypeList);
        initGridView(showtitle, titleContentAdapter);

        //内容部分的实现
        if (fragments == null) {
            fragments = new ArrayList();
            for (int i = 0; i < deviceTypeList.size(); i++) {
                // "type" holds the loop index stored by loadDeviceTypeList; toString and parseInt
                // turn it back into an int, e.g. the third entry yields key 2, which the page
                // receives through setAllDevices.
                int key = Integer.parseInt(deviceTypeList.get(i).get("type").toString());
                DevicesFragment devicesFragment = new DevicesFragment();
                devicesFragment.setAllDevices(key);
                fragments.add(devicesFragment);
            }

        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new DevicesPageAdapter(getChildFragmentManager(), fragments);
        viewpager = view.findViewById(R.id.showtitle_content);
        // A limit equal to the page count (nine here) keeps every page alive, so swiping between
        // tabs never destroys a page.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);

        //页面切换的监听
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //执行当前点击的修改操作
                Log.i("onClick", "这是内容" + position);
                // onPageSelected fires both on swipes and when a tab click calls setCurrentItem,
                // so the highlight and strip scrolling are updated in this one place for both
                // paths.
                if (titleContentAdapter != null) {
                    titleContentAdapter.changeSelection(position);
                }
                if (horizontalScrollView != null) {
                    changePosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 改变点击patition
     */
    private void changePosition(int position) {
        // Each tab is a fifth of the screen width, so scrolling to allWidth * position brings the
        // selected tab to the left edge; e.g. on a 1080px screen allWidth is 216 and page 3
        // scrolls to x = 648.
        int width = getResources().getDisplayMetrics().widthPixels;
        int count = 5;
        int allWidth = width / count;
        horizontalScrollView.smoothScrollTo(allWidth * position, 0);
    }


    /**
     * 初始化GridView,设置GridView的一些属性,获得数据,设置adapter
     */
    private void initGridView(LinearLayout showtitle, TitleContentAdapter titleContentAdapter) {
        //获得手机的宽度
        int width = getResources().getDisplayMetrics().widthPixels;
        //设置一屏显示几个

        int count = 5;
        // Integer division; this count of 5 must match the one in changePosition, or scroll
        // offsets drift away from the tab positions.
        int allWidth = width / count;
        GridView gridView = new GridView(getContext());
        gridView.setColumnWidth(allWidth);
        // With each column allWidth wide and the grid allWidth times the number of types wide, the
        // tabs are sized to sit side by side in one row; e.g. 9 types on a 1080px screen give a
        // 1944px grid, wider than the screen, which the HorizontalScrollView scrolls.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setGravity(Gravity.CENTER);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("onClick", "这是外部");
                // Changing the page triggers onPageSelected, which recolors the tabs and scrolls
                // the strip.
                viewpager.setCurrentItem(position);
            }
        });
        int gridViewWidth = allWidth * deviceTypeList.size();
        gridView.setLayoutParams(new FrameLayout.LayoutParams(gridViewWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
        gridView.setAdapter(titleContentAdapter);
        showtitle.addView(gridView);
    }

    /**
     * 加载设备类型数据
     */
    private void loadDeviceTypeList() {
        // Clearing first means a repeated onCreate rebuilds the list instead of appending a second
        // copy.
        deviceTypeList.clear();

        String[] titleText = new String[]{"场景", "开关", "窗帘", "红外", "影音", "门锁", "感应器", "语音", "温控器"};

        // Parallel to titleText; icon[i] is read for each title, so this array must have at least
        // as many entries as titleText.
        int[] icon = new int[]{R.drawable.device_cell_switch, R.drawable.device_cell_switch, R.drawable.device_cell_win, R.drawable
                .device_cell_infeared, R.drawable.device_cell_move, R.drawable.device_cell_lock, R.drawable.device_cell_monitor, R.drawable.device_cell_robot
                , R.drawable.device_cell_monitor};
        HashMap map = null;
        for (int i = 0; i < titleText.length; i++) {
            map = new HashMap<String, Object>();
            map.put("title", titleText[i]);
            map.put("image", icon[i]);
            // The index becomes the page key that init parses back out.
            map.put("type", i);
            deviceTypeList.add(map);
        }
    }

    /**
     * viewpage的适配器
     */
    public class DevicesPageAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter calls getItem only when the manager has no fragment for that
         * position, and this adapter then hands back the prebuilt instance.
         */
        private List<DevicesFragment> fragments;

        public DevicesPageAdapter(FragmentManager fm, List<DevicesFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * gridview的适配器
     */
    public class TitleContentAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Starts at 0 to match the pager's initial setCurrentItem(0).
         */
        private int selection = 0;
        private ViewHolder holder;
        private List<HashMap<String, Object>> titleContents;

        //点击的位置
        public void changeSelection(int position) {
            selection = position;
            // Forces the grid to call getView again, so the new selection is recolored.
            notifyDataSetChanged();
        }

        public int getSelection() {
            return selection;
        }

        public TitleContentAdapter(Context context, List<HashMap<String, Object>> titleContents) {
            this.context = context;
            this.titleContents = titleContents;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated with a holder stored in its tag, and a recycled row reuses its
            // tag's holder. The holder field is overwritten on each call, so it only ever refers
            // to the last row bound.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.device_type_title, null);
                convertView.setTag(holder);
                holder.titleTV = convertView.findViewById(R.id.device_type_title);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, Object> map = titleContents.get(position);
            holder.titleTV.setText(map.get("title").toString());
            // Only the selected index gets the highlight color; every other row is set back to
            // black, which also resets recycled views that were highlighted before.
            if (selection == position) {
                holder.titleTV.setTextColor(Color.parseColor("#99CC33"));
            } else {
                holder.titleTV.setTextColor(Color.BLACK);
            }

            return convertView;
        }


        class ViewHolder {
            private TextView titleTV;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
