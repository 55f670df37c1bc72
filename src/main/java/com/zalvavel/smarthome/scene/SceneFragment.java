/*
 * Shows the scenes of the current gateway as a three-column grid and lets the user run, edit or
 * add them. A Handler drives loading: message 200 calls initData, which retries with a growing
 * delay until DataUtils reports a gateway with devices, then keeps the devices whose type is 50 to
 * 54 in the shared devices list. SceneAdapter flattens every loop of those devices into grid cells
 * and adds one extra cell at the end for adding a scene. Tapping a cell sends a command to
 * ApiService, and a long press opens SceneDialog for settings or renaming. Replies come back to
 * the same Handler and are shown as toasts.
 */
package com.zalvavel.smarthome.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.BaseFragment;
import com.zalvavel.smarthome.utils.ScanCodeActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.quamera.wxapi.WXDevice;
import com.quamera.wxapi.WXLoop;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class SceneFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks up every child through view, so the layout has to be inflated and stored
        // before init runs.
        view = inflater.inflate(R.layout.fragment_scene, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the load chain; initData keeps rescheduling itself until a gateway
        // with devices is found, or until the page pauses.
        handler.sendEmptyMessageDelayed(200, delayTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts the load chain again.
        handler.removeMessages(200);
    }

    Context context;
    View view;
    SceneAdapter adapter;
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    List<WXDevice> devices = new ArrayList<>();

    void init() {
        // Used later by the adapter, SceneDialog and the add.device broadcast sent when a gateway
        // has no devices.
        context = getActivity();

        adapter = new SceneAdapter();
        recyclerView = view.findViewById(R.id.recyclerView);
        // Three spans per row; GridDivider assumes this same column count when it picks out the
        // first column and the first row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Draws 10 px dividers in the gray background color on top of the theme's list divider.
        recyclerView.addItemDecoration(new GridDivider(getActivity(), 10, getResources().getColor(R.color.gray_bg)));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.home_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new ScenePushMsgFragment());
            }
        });

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh spinner closes after one second whatever the load does. The
                // add.device broadcast goes out first, and initData runs two seconds later,
                // reading whatever the gateway holds by then.
                refreshlayout.finishRefresh(1000);
                getActivity().sendBroadcast(new Intent("add.device"));
                handler.sendEmptyMessageDelayed(200, 2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }
        });
    }

    /**
     * Delay in milliseconds before the next initData run. It grows while no usable gateway is
     * found and falls back to 100 once one is found.
     */
    private int delayTime = 100;
    /**
     * Case 200 reloads the grid. Cases 150 and 151 handle messages delivered through the Messenger
     * that each scene command passes to ApiService.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    initData();
                    break;
                // A status map. Both stat and stateMessage must be present, because toString is
                // called on each; the toast shows the code followed by the message.
                case 150:
                    if (msg.obj != null && msg.obj instanceof HashMap) {
                        HashMap<String, Object> infoBack = (HashMap<String, Object>) msg.obj;
                        String stat = infoBack.get("stat").toString();
                        if (stat.equals("03")) {
                            ToastUtils.showShort(stat + (infoBack.get("stateMessage").toString()));
                        } else {
                            ToastUtils.showShort(stat + (infoBack.get("stateMessage").toString()));
                        }
                    }
                    break;
                // An IOException from the request. Its message is appended to the generic failure
                // text; without one, that text is shown alone.
                case 151:
                    String errorMsg = "操作失败";
                    if (msg.obj != null && msg.obj instanceof IOException) {
                        errorMsg = errorMsg + ((IOException) msg.obj).getMessage();
                    }
                    ToastUtils.showShort(errorMsg);
                    break;
            }
        }
    };

    void initData() {
        Gateway gateway = DataUtils.getCurGateWay();
        Log.i("initData", "可用的网关 " + gateway);
        // No gateway yet, so try again with 100 ms more delay each time. Starting from 100, three
        // misses schedule runs after 200, 300 and 400 ms.
        if (gateway == null) {
            delayTime += 100;
            handler.sendEmptyMessageDelayed(200, delayTime);

            return;
        }
        // A gateway with no devices also retries, and it broadcasts add.device on every try.
        if (gateway.devices.values().size() <= 0) {
            delayTime += 100;
            handler.sendEmptyMessageDelayed(200, delayTime);
            context.sendBroadcast(new Intent("add.device"));
            return;
        }
        // Reset so the next resume or reload starts with a short delay again.
        delayTime = 100;

        Log.i("initData", "可用的网关 10+ \n" + gateway.getGatewayid() + "\n网关下的设备数量：" + gateway.devices.values().size());
        // The list is rebuilt from scratch on every run, so devices that are gone drop out of the
        // grid.
        devices.clear();
        // If the gateway's device map changes while it is being walked, the walk stops and only
        // the devices collected so far are shown.
        try {
            for (String key : gateway.devices.keySet()) {
                WXDevice wxDevice = gateway.devices.get(key);
                // Devices without a type are skipped, since a switch on a null String throws.
                if (wxDevice.getDeviceType() == null)
                    continue;
                // Only types 50 through 54 contribute scene loops; any other device is left out.
                switch (wxDevice.getDeviceType()) {
                    case "50":
                    case "51":
                    case "52":
                    case "53":
                    case "54":
                        devices.add(wxDevice);
                        break;
                }
            }
        } catch (ConcurrentModificationException e) {
        }
        Log.i("initData", "场景模块数: " + devices.size());
        // Also when no matching devices are found, so the grid keeps only its add cell.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps grid positions onto the loops of the devices list in order, device by device, with one
     * extra cell at the end for adding a scene.
     */
    class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_scene, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            // The last item adds a new scene
            if (pos == getSize()) {
                // Holders are recycled, so the device tag and listeners from an earlier loop
                // binding are replaced here.
                holder.itemView.setTag(null);
                holder.itemView.setOnLongClickListener(null);
                holder.image.setImageResource(R.drawable.scene_add);
                holder.name.setText("添加场景");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DataUtils.getCurGateWay() == null) {
                            ToastUtils.showShort("请选择操作网关");
                            return;
                        }
                        Intent intent = new Intent(getActivity().getApplicationContext(), ScanCodeActivity.class);
                        intent.putExtra("title", "添加场景");
                        startActivity(intent);
                        return;
                    }
                });
                return;
            }
            // Find the device and loop the position falls into
            int index = pos;
            // For example, take device A with 2 loops and device B with 3. getSize is 5, so pos 5
            // is the add cell. For pos 3, A is skipped because 3 is not below 2, index becomes 1,
            // and B's loop 1 is bound.
            for (final WXDevice device : devices) {
                if (index < 0)
                    return;
                if (index < device.loopData.size()) {
                    holder.itemView.setTag(device);
                    String loopImage = device.loopData.get(index).getLoopImage();
                    // A null name or scene_default gets the default picture. Any other name not
                    // listed here leaves whatever image the recycled holder already had.
                    if (loopImage == null || loopImage.equals("scene_default")) {
                        holder.image.setImageResource(R.drawable.scene_default);
                    } else if (loopImage.equals("scene_goHome")) {
                        holder.image.setImageResource(R.drawable.scene_gohome);
                    } else if (loopImage.equals("scene_outHome")) {
                        holder.image.setImageResource(R.drawable.scene_outhome);
                    } else if (loopImage.equals("scene_meeting")) {
                        holder.image.setImageResource(R.drawable.scene_meeting);
                    } else if (loopImage.equals("scene_dinner")) {
                        holder.image.setImageResource(R.drawable.scene_dinner);
                    } else if (loopImage.equals("scene_movie")) {
                        holder.image.setImageResource(R.drawable.scene_movie);
                    }
                    holder.name.setText(device.loopData.get(index).getLoopName());
                    // Copied into a final so the listeners below can capture this loop's index.
                    final int loopIndex = index;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs the scene by sending ApiService the gateway, the device bar
                            // code, the loop number and action mark 239, plus a Messenger so its
                            // reply reaches handler.
                            Intent intent = new Intent(getContext(), ApiService.class);
                            intent.setAction("action_cmd");
                            intent.putExtra("gatewayid", DataUtils.mainGatewayID);
                            intent.putExtra("barCode", device.getBarCode());
                            intent.putExtra("loopNumber", device.loopData.get(loopIndex).getLoopNumber());
                            intent.putExtra("actionMark", "239");
                            intent.putExtra("messenger", new Messenger(handler));
                            getContext().startService(intent);
                        }
                    });
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            showSettingScene(device, device.loopData.get(loopIndex));
                            // Returning true consumes the long press, so lifting the finger does
                            // not also run the scene.
                            return true;
                        }
                    });
                    // Stops at the first device that holds this position.
                    return;
                }
                // The position lies past this device's loops, so shift it to count from the next
                // device.
                index -= device.loopData.size();
            }
        }

        @Override
        public int getItemCount() {
            // One cell per loop of all listed devices plus the add cell, so an empty list still
            // shows one cell.
            return getSize() + 1;
        }

        /**
         * Sums the loopData sizes on every call. onBindViewHolder walks the devices in the same
         * order to locate a position.
         */
        public int getSize() {
            int size = 0;
            for (WXDevice device : devices) {
                size += device.loopData.size();
            }
            return size;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            final ImageView image;

            MyViewHolder(View view) {
                super(view);
                // Scales the inflated item to the screen through AutoUtils before its children are
                // looked up.
                AutoUtils.autoSize(view);
                name = view.findViewById(R.id.name);
                image = view.findViewById(R.id.image);
            }
        }

        /**
         * Asks for a new name and renames the loop on the server. An empty or whitespace-only name
         * is rejected with a toast, and the dialog stays open.
         */
        private void editDialog(final WXDevice device, final WXLoop loop) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
            final EditText et = v.findViewById(R.id.edit);
            final AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
                    .setView(v).create();
            v.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String loopName = et.getText().toString();
                    if (StringUtils.isTrimEmpty(loopName)) {
                        ToastUtils.showShort("名称不能为空!");
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) view.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the dialog closes so it does not stay on screen.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    // The request runs on a background thread, and the dialog below is dismissed
                    // right away rather than waiting for the reply.
                    reNameScene(device, loop, loopName, new LifeApiBack() {
                        @Override
                        public void responseString(String infos, final HashMap<String, Object> map) {
                            Log.i("reNameScene", "infos: " + infos);
                            context.sendBroadcast(new Intent("rename.scene"));
                            // stat 03 counts as success. Either way rename.scene is broadcast and
                            // a reload is scheduled three seconds later.
                            if (map != null && map.get("stat").equals("03")) {
                                ToastUtils.showShort("修改名称成功");
                            } else {
                                ToastUtils.showShort("重命名失败");
                            }
                            handler.sendEmptyMessageDelayed(200, 3000);
                        }

                        @Override
                        public void responseException(IOException e) {
                            ToastUtils.showShort("重命名失败");
                            // The dismissal is posted to handler so it runs on the main thread;
                            // the click has normally already dismissed the dialog.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    alertdialog.dismiss();
                                }
                            });
                        }
                    });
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
         * Opens SceneDialog for a loop and acts on its status when it closes. Status 0 reloads the
         * grid, 1 opens SceneSettingFragment with this loop's gateway, bar code, number, name and
         * image, and 2 opens the rename dialog. Other values do nothing.
         */
        private void showSettingScene(final WXDevice device, final WXLoop loop) {
            final SceneDialog dialogAlert = new SceneDialog(context);
            dialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dialogAlert.status == 0) {
                        initData();
                    } else if (dialogAlert.status == 1) {
                        SceneSettingFragment f = new SceneSettingFragment();
                        f.setTypeInput(1);
                        HashMap<String, String> deviceHashMap = new HashMap<>();
                        deviceHashMap.put("gatewayid", DataUtils.mainGatewayID);
                        deviceHashMap.put("barCode", device.getBarCode());
                        deviceHashMap.put("loopCode", loop.getLoopNumber());
                        deviceHashMap.put("loopName", loop.getLoopName());
                        deviceHashMap.put("loopImage", loop.getLoopImage());
                        f.setDeviceHashMap(deviceHashMap);
                        replaceFragment(f);
                    } else if (dialogAlert.status == 2) {
                        SceneAdapter.this.editDialog(device, loop);
                    }
                }
            });
            dialogAlert.show();
        }

        private void reNameScene(final WXDevice device, final WXLoop loop, final String name, final LifeApiBack back) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A missing token is sent as an empty string.
                    String token = DataUtils.token == null ? "" : DataUtils.token;
                    // The work runs on a new thread, and back is handed to LifeMainApis to receive
                    // the result.
                    LifeMainApis.instanceLifeMainApis().doNewUpadateDeviceLoopName(null, null, token,
                            DataUtils.mainGatewayID, name, loop.getLoopNumber(), device.getBarCode(), back);
                }
            }).start();
        }
    }

    /**
     * Draws grid lines around each child. Every child gets a line on its right and bottom edges,
     * and children in the first column and first row also get left and top lines, so each cell is
     * boxed once. Column and row are taken from the child index with a row width of three.
     */
    public class GridDivider extends RecyclerView.ItemDecoration {
        /**
         * Thickness of each line in pixels, 1 unless a constructor sets it.
         */
        private int mDividerHeight = 1;
        public final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };
        private Paint mColorPaint;
        private Drawable mDividerDrawable;

        public GridDivider(Context context) {
            // Reads the theme's android:listDivider drawable as the default line.
            TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDividerDrawable = a.getDrawable(0);
            a.recycle();
        }

        public GridDivider(Context context, int dividerHeight, int color) {
            this(context);
            mDividerHeight = dividerHeight;
            // With a color, the theme drawable is still drawn, and then a rectangle of this color
            // is painted over it.
            mColorPaint = new Paint();
            mColorPaint.setColor(color);
        }

        public GridDivider(Context context, int dividerHeight, Drawable divider) {
            this(context);
            mDividerHeight = dividerHeight;
            // Replaces the theme drawable with the given one.
            mDividerDrawable = divider;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawHorizontalDivider(c, parent);
            drawVerticalDivider(c, parent);
        }

        /**
         * draw vertical divider
         *
         * @param c
         * @param parent
         */
        public void drawVerticalDivider(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getTop() - params.topMargin;
                final int bottom = child.getBottom() + params.bottomMargin;
                int left, right;
                // First column: a line on the child's left edge, then the usual right-edge line
                // ending at the right margin.
                if (i % 3 == 0) {
                    left = child.getLeft();
                    right = left + mDividerHeight;
                    mDividerDrawable.setBounds(left, top, right, bottom);
                    mDividerDrawable.draw(c);
                    if (mColorPaint != null) {
                        c.drawRect(left, top, right, bottom, mColorPaint);
                    }
                    left = child.getRight() + params.rightMargin - mDividerHeight;
                    right = left + mDividerHeight;
                } else {
                    left = child.getRight() + params.rightMargin - mDividerHeight;
                    right = left + mDividerHeight;
                }
                mDividerDrawable.setBounds(left, top, right, bottom);
                mDividerDrawable.draw(c);
                if (mColorPaint != null) {
                    c.drawRect(left, top, right, bottom, mColorPaint);
                }
            }
        }

        /**
         * draw horizontal divider
         *
         * @param c
         * @param parent
         */
        public void drawHorizontalDivider(Canvas c, RecyclerView parent) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts mDividerHeight to the left of the child so the horizontal line also
                // covers the vertical line on its left.
                final int left = child.getLeft() - params.leftMargin - mDividerHeight;
                final int right = child.getRight() + params.rightMargin;
                int bottom, top;
                // i / 3 == 0 holds for the first three children, which also get a top line.
                if (i / 3 == 0) {
                    top = child.getTop();
                    bottom = top + mDividerHeight;
                    mDividerDrawable.setBounds(left, top, right, bottom);
                    mDividerDrawable.draw(c);
                    if (mColorPaint != null) {
                        c.drawRect(left, top, right, bottom, mColorPaint);
                    }
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + mDividerHeight;
                } else {
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + mDividerHeight;
                }
                mDividerDrawable.setBounds(left, top, right, bottom);
                mDividerDrawable.draw(c);
                if (mColorPaint != null) {
                    c.drawRect(left, top, right, bottom, mColorPaint);
                }
            }
        }
    }
}
