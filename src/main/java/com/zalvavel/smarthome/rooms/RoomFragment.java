/*
 * Shows the gateway's rooms as a row of tappable titles above a swipeable pager that has one
 * device page per room, and lets the user add a room. Rooms are fetched by sending an intent to
 * ApiService with a Messenger wrapping mHandler. The reply lands in handleMessage, which rebuilds
 * roomList and calls refreshContent to rebuild both the title grid and the page list. roomList is
 * shared: the title adapter holds a reference to it and each page gets one of its maps. The titles
 * and the pager stay in step both ways: tapping a title turns the pager, and a page change moves
 * the highlight and scrolls the title strip.
 */
package com.zalvavel.smarthome.rooms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.devices.DevicesFragment;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomFragment extends BaseFragment {
    private HorizontalScrollView horizontalScrollView;

    private View view;
    private ViewPager viewpager;
    private TitleContentAdapter titleContentAdapter;
    private DevicesPageAdapter adapter;

    /**
     * Pages handed to DevicesPageAdapter. Both init and refreshContent clear it and refill it with
     * one RoomDevicesFragment per room, so its order matches roomList index for index.
     */
    private ArrayList fragments = new ArrayList<Fragment>();

    /**
     * Adapter for the title grid. It makes one cell per room map and shows its roomName, drawing
     * the cell at index selection in the highlight colour and the rest in black.
     */
    public class TitleContentAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;
        private List<HashMap<String, Object>> titleContents;
        private ViewHolder holder;
        /**
         * Index of the highlighted title. It starts at the first room and is moved only through
         * changeSelection.
         */
        private int selection=0;
        public void setTitleContents(List<HashMap<String, Object>> titleContents) {
            this.titleContents = titleContents;
        }

        public TitleContentAdapter(Context context, List<HashMap<String, Object>> titleContents) {
            this.context = context;
            this.titleContents = titleContents;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Called from the pager's page-change listener; notifyDataSetChanged makes the grid
         * redraw, so getView recolours every visible cell against the new index.
         */
        public void changeSelection(int position)
        {
            selection=position;
            notifyDataSetChanged();
        }

        public int getSelection()
        {
            return selection;
        }

        @Override
        public int getCount() {
            if(titleContents.size()==0){
                return 0;
            }else{
                return titleContents.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return titleContents.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh cell gets a new holder stored as its tag, and a recycled cell hands back its
            // holder, so findViewById runs once per cell.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.device_type_title, null);
                view.setTag(holder);
                holder.titleTV = view.findViewById(R.id.device_type_title);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            HashMap<String, Object> room = titleContents.get(i);
            holder.curRoom = room;
            // A map without roomName keeps whatever text the recycled cell last showed.
            if (room.get("roomName") != null) {
                holder.titleTV.setText(room.get("roomName").toString());
            }

            if(selection == i){
                holder.titleTV.setTextColor(Color.parseColor("#99CC33"));
            }else{
                holder.titleTV.setTextColor(Color.BLACK);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
        }

        class ViewHolder {
            private TextView titleTV;

            private HashMap<String, Object> curRoom;
        }
    }

    /**
     * Serves pages straight from the list it was given, and getCount follows that list's current
     * size.
     */
    public class DevicesPageAdapter extends FragmentPagerAdapter {

        private List<DevicesFragment> fragments;

        /**
         * Swaps in a new page list and tells the ViewPager that the count may have changed.
         */
        private void setFragments(List<DevicesFragment> fragments) {
            this.fragments = fragments;
            this.notifyDataSetChanged();
        }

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


    public RoomFragment() {
        // Required empty public constructor
    }

    /**
     * Rooms as maps holding roomId and roomName. Only mHandler fills it; the title adapter, the
     * pages and the grid width calculation read it.
     */
    private List<HashMap<String, Object>> roomList = new ArrayList<HashMap<String, Object>>();

    /**
     * Receives ApiService replies, which are posted through the Messenger sent with each request
     * and run on the thread that created this handler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that arrives after the page was left is dropped.
            if(!isAdded())return;
            switch (msg.what) {
                case 100: {
                    // Room list reply. A missing or empty roomData leaves the current list
                    // untouched; otherwise the list is replaced, copying only roomId and roomName
                    // from each Gson map.
                    if (null != msg.obj&&msg.obj instanceof HashMap) {
                        List<Object> roomData = (List<Object>) ((HashMap)msg.obj).get("roomData");
                        if(roomData==null||roomData.size()<=0)return;
                        roomList.clear();
                        for (int i = 0; i < roomData.size(); i++) {
                            LinkedTreeMap<String,Object> room = (LinkedTreeMap<String,Object>) roomData.get(i);
                            HashMap<String, Object> lstMap = new HashMap<String, Object>();
                            lstMap.put("roomId", room.get("roomId"));
                            lstMap.put("roomName", room.get("roomName"));
                            roomList.add(lstMap);
                            Log.i("doSelectRoom", room.get("roomId").toString() + " " + room.get("roomName").toString());
                        }

                        refreshContent();
                    }
                }break;
                case 102: {
                    if(null != msg.obj&&msg.obj instanceof HashMap){
                        // Add-room reply. A stat of "03" triggers a fresh room list request so
                        // that the new room appears; any other stat shows the failure toast with
                        // stateMessage appended.
                        HashMap map = (HashMap)msg.obj;
                        if(map.get("stat").toString().equals("03")){
                            loadRoomList();
                        }else{
                            ToastUtils.showLong("添加房间失败" + map.get("stateMessage"));
                        }
                    }else{
                        ToastUtils.showLong("添加房间失败");
                    }
                }break;
                case 103: {
                    // Request failure: the toast includes the IOException message when one is
                    // attached.
                    if(null!= msg.obj&&msg.obj instanceof IOException){
                        IOException e = (IOException)msg.obj;
                        ToastUtils.showLong("添加房间失败" + e.getMessage());
                    }else{
                        ToastUtils.showLong("添加房间失败");
                    }
                }break;
                default:
                    break;
            }
        }
    };




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before any view exists. If its reply arrives first, refreshContent
        // finds no title adapter or pager to update, and init later builds everything from the
        // already filled roomList.
        loadRoomList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already inflated view, detaching it from its previous parent
        if(view != null){
            ViewGroup vp = (ViewGroup) view.getParent();
            if (vp != null) {
                vp.removeView(view);
            }
            return view;
        }else{
            view = inflater.inflate(R.layout.fragment_rooms_main, container, false);
        }
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the title grid and the pager from roomList as it stands. It runs only when the view
     * is first inflated.
     */
    private void init() {
        ((TextView)(view.findViewById(R.id.title))).setText("房间");
        horizontalScrollView = view.findViewById(R.id.horizontal);
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddRoom();
            }
        });
        LinearLayout showtitle = view.findViewById(R.id.showtitle);
        titleContentAdapter = new TitleContentAdapter(getContext(), roomList);
        initgridview(showtitle, titleContentAdapter);
        fragments.clear();
        for(int i= 0 ;i < roomList.size();i++){
            RoomDevicesFragment devicesFragment = new RoomDevicesFragment();
            devicesFragment.setRoom(roomList.get(i));
            fragments.add(devicesFragment);
        }

        adapter = new DevicesPageAdapter(getChildFragmentManager(),fragments);
        viewpager = view.findViewById(R.id.showtitle_content);
        // Keeps every room's page alive, so swiping never destroys one. With no rooms, ViewPager
        // raises the limit to its minimum of 1.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  Log.i("onClick", "这是内容" + position);
                                                  if (titleContentAdapter != null) {
                                                      titleContentAdapter.changeSelection(position);
                                                  }
                                                  if(horizontalScrollView!=null)changePosition(position);
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int state) {

                                              }
                                          }
        );
    }

    /**
     * Asks for a room name in a custom dialog. On confirm it sends an add_room request, and the
     * reply goes to mHandler.
     */
    private void showAddRoom() {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
        ((TextView)layout.findViewById(R.id.message)).setText("请求输入添加的房间名称");

        final EditText edit = layout.findViewById(R.id.edit);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(layout).create();
        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String roomName = edit.getText().toString();
                // Names that are empty or only whitespace are rejected, and the dialog stays open
                // so the user can try again.
                if (StringUtils.isTrimEmpty(roomName)) {
                    ToastUtils.showShort("名称不能为空!");
                } else {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    // Room names are limited to 32 characters
                    if (roomName.length() > 32) {
                        roomName = roomName.substring(0, 32);
                    }
                    Intent service = new Intent(getContext(), ApiService.class);
                    service.setAction("add_room");
                    service.putExtra("gatewayid", DataUtils.mainGatewayID);
                    service.putExtra("roomName", roomName);
                    service.putExtra("messenger", new Messenger(mHandler));
                    getActivity().startService(service);

                    dialog.dismiss();
                }

            }
        });

        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Called after each room list reply to rebuild both the title grid and the page list from
     * roomList. The null check skips the title part until init has created the adapter.
     */
    private void refreshContent(){
        if (titleContentAdapter != null) {
            titleContentAdapter.setTitleContents(roomList);
            LinearLayout showtitle = view.findViewById(R.id.showtitle);
            initgridview(showtitle, titleContentAdapter);
        }

        fragments.clear();
        for(int i= 0 ;i < roomList.size();i++){
            RoomDevicesFragment devicesFragment = new RoomDevicesFragment();
            devicesFragment.setRoom(roomList.get(i));
            fragments.add(devicesFragment);
        }
        if(viewpager!=null) {
            adapter.setFragments(fragments);
            viewpager.setOffscreenPageLimit(fragments.size());
        }
    }

    /**
     * Scrolls so that the selected title sits at the left edge. On a 1080 px wide screen each
     * title is 216 px, so page 3 scrolls to 648 px.
     */
    private void changePosition(int position) {
        int jump = getResources().getDisplayMetrics().widthPixels / 5;
        horizontalScrollView.smoothScrollTo(jump * position,0);
    }

    /**
     * Replaces the strip's content with a new GridView bound to the title adapter. Tapping a cell
     * turns the pager to that room, which in turn fires onPageSelected to move the highlight.
     */
    private void initgridview(LinearLayout showtitle, final TitleContentAdapter adapter) {
        showtitle.removeAllViews();
        // Each title takes a fifth of the screen width
        int grid_width = getResources().getDisplayMetrics().widthPixels / 5;
        GridView gridView = new GridView(getContext());
        gridView.setColumnWidth(grid_width);
        gridView.setNumColumns(GridView.AUTO_FIT);

        gridView.setGravity(Gravity.CENTER);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                viewpager.setCurrentItem(position);
            }
        });

        // The grid is one column width per room; for example, 4 rooms at 216 px give 864 px. The
        // titles therefore lie side by side, and the HorizontalScrollView can scroll past the
        // screen edge.
        int width = grid_width * roomList.size();
        gridView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        gridView.setAdapter(adapter);
        showtitle.addView(gridView);


    }

    /**
     * Requests the rooms of DataUtils.mainGatewayID, and the reply reaches mHandler through the
     * Messenger.
     */
    private void loadRoomList() {
        Intent service = new Intent(getContext(), ApiService.class);
        service.setAction("get_rooms");
        service.putExtra("gatewayid", DataUtils.mainGatewayID);
        service.putExtra("messenger", new Messenger(mHandler));
        getActivity().startService(service);
    }
}
