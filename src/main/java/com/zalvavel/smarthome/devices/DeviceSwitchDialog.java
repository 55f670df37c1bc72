/*
 * Shows a dialog of up to six switch entries for one device's loops, reports taps and long presses
 * to a listener by zero-based loop index, and keeps each entry's text color in step with loop
 * states polled from the server. The constructor that takes a device inflates the layout, labels
 * or hides each entry from device.loopData, then starts a task on the shared thread pool that
 * requests the device state about once a second while the dialog shows. Each reply with stat "03"
 * is posted as message 3232 to the handler, which recolors the entries on the thread that built
 * the dialog. The listener can be set at any time before a tap.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.quamera.wxapi.WXDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSwitchDialog extends Dialog {
    /**
     * Index of the most recently tapped or long-pressed entry; it stays 0 until the first press,
     * so 0 alone does not show that the first entry was pressed.
     */
    public int status = 0;
    /**
     * Read at each press rather than captured at construction, so setting or replacing it after
     * the dialog is built takes effect on the next tap.
     */
    public OnClickItemListener listenerItem;
    public WXDevice device;
    private TextView switch01;
    private TextView switch02;
    private TextView switch03;
    private TextView switch04;
    private TextView switch05;
    private TextView switch06;
    /**
     * Static, so every dialog instance shares one cached pool; each device dialog submits one
     * long-running poll task, and the cached pool starts a new thread when none is idle, so
     * several open dialogs poll side by side.
     */
    private static ExecutorService fixExecutor = Executors.newCachedThreadPool();

    /**
     * Built with the no-argument Handler constructor during field initialization, so it binds to
     * the looper of the thread that constructs the dialog, and the view updates below run there
     * rather than on the poll thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both poll paths tag their messages with this same code; any other code is
                // ignored.
                case 3232:
                    // Gson parses the untyped reply so that a JSON array becomes an ArrayList and
                    // each object in it a LinkedTreeMap, which is why the data can be cast this
                    // way.
                    ArrayList<LinkedTreeMap> loops = (ArrayList<LinkedTreeMap>)msg.obj;
                    // The loopNumber and loopstar values are compared as strings, so they must
                    // arrive as JSON strings: Gson turns JSON numbers into Double, which never
                    // equals "1". Every entry must carry both keys, and entries whose loopNumber
                    // is not "1" to "6" change nothing.
                    for (LinkedTreeMap e : loops) {
                        // each entry holds charaID, loopNumber, remark, loopType, loopstar, barCode, loopname

                        if (e.get("loopNumber").equals("1")){
                            // Worked example: {"loopNumber":"3","loopstar":"100"} gives switch03
                            // the colorPrimaryDark color, while "loopstar":"0" or any value other
                            // than "100" gives it grgray. loopNumber is one-based, so "1" maps to
                            // switch01, which reports status 0.
                            if (e.get("loopstar").equals("100")) {
                                switch01.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                            else {
                                switch01.setTextColor(getContext().getResources().getColor(R.color.grgray));
                            }
                        }
                        else if (e.get("loopNumber").equals("2")){
                            if (e.get("loopstar").equals("100")) {
                                switch02.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                            else {
                                switch02.setTextColor(getContext().getResources().getColor(R.color.grgray));
                            }
                        }
                        else if (e.get("loopNumber").equals("3")){
                            if (e.get("loopstar").equals("100")) {
                                switch03.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                            else {
                                switch03.setTextColor(getContext().getResources().getColor(R.color.grgray));
                            }
                        }
                        else if (e.get("loopNumber").equals("4")){
                            if (e.get("loopstar").equals("100")) {
                                switch04.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                            else {
                                switch04.setTextColor(getContext().getResources().getColor(R.color.grgray));
                            }
                        }
                        else if (e.get("loopNumber").equals("5")){
                            if (e.get("loopstar").equals("100")) {
                                switch05.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                            else {
                                switch05.setTextColor(getContext().getResources().getColor(R.color.grgray));
                            }
                        }
                        else if (e.get("loopNumber").equals("6")){
                            if (e.get("loopstar").equals("100")) {
                                switch06.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
                            }
                            else {
                                switch06.setTextColor(getContext().getResources().getColor(R.color.grgray));
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a plain themed dialog only: no content view is set, the switch fields stay null, and
     * no polling task starts.
     */
    public DeviceSwitchDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Requires a non-null device with a non-null loopData.
     */
    public DeviceSwitchDialog(@NonNull Context context, final WXDevice device) {
        // The caller's device is kept in the public field, and the poll task also reads its bar
        // code on every pass.
        super(context);
        this.device = device;
        Log.d("DeviceSwitchDialog", "DeviceSwitchDialog: " + device.toString());
        // Clears the window's default background, so only what the inflated layout draws is
        // visible behind the entries.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_switch, null);
        setContentView(view);

        // Entry i is shown only when loopData has more than i items. For example, with 3 loops
        // switch01 to switch03 are visible, and switch04 to switch06 are hidden along with
        // last_line_02, last_line_01 and last_line.
        switch01 = view.findViewById(R.id.switch_01);
        if (device.loopData.size() > 0)
            switch01.setText(device.loopData.get(0).getLoopName());
        else
            switch01.setVisibility(View.GONE);

        switch01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is the zero-based loopData index of the tapped entry; it is passed to the
                // listener and also left in the public field.
                status = 0;

                // With no listener registered, the press still updates status but is otherwise
                // ignored.
                if (listenerItem != null)
                    listenerItem.onClick(DeviceSwitchDialog.this, status);
            }
        });
        switch01.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 0;

                if (listenerItem != null)
                    listenerItem.onLongClick(v, status);
                // Returning true consumes the long press, so releasing the finger afterwards does
                // not also deliver onClick for the same entry.
                return true;
            }
        });

        switch02 = view.findViewById(R.id.switch_02);
        if (device.loopData.size() > 1)
            switch02.setText(device.loopData.get(1).getLoopName());
        else
            switch02.setVisibility(View.GONE);

        switch02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;

                if (listenerItem != null)
                    listenerItem.onClick(DeviceSwitchDialog.this, status);
            }
        });
        switch02.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 1;

                if (listenerItem != null)
                    listenerItem.onLongClick(v, status);
                return true;
            }
        });

        switch03 = view.findViewById(R.id.switch_03);
        if (device.loopData.size() > 2)
            switch03.setText(device.loopData.get(2).getLoopName());
        else {
            // Each hidden entry also hides one divider: last_line_03 goes with switch03,
            // last_line_02 with switch04, last_line_01 with switch05 and last_line with switch06.
            // switch01 and switch02 have no divider of their own.
            view.findViewById(R.id.last_line_03).setVisibility(View.GONE);
            switch03.setVisibility(View.GONE);
        }

        switch03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;

                if (listenerItem != null)
                    listenerItem.onClick(DeviceSwitchDialog.this, status);
            }
        });
        switch03.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 2;

                if (listenerItem != null)
                    listenerItem.onLongClick(v, status);
                return true;
            }
        });

        switch04 = view.findViewById(R.id.switch_04);
        if (device.loopData.size() > 3)
            switch04.setText(device.loopData.get(3).getLoopName());
        else {
            view.findViewById(R.id.last_line_02).setVisibility(View.GONE);
            switch04.setVisibility(View.GONE);
        }

        switch04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 3;

                if (listenerItem != null)
                    listenerItem.onClick(DeviceSwitchDialog.this, status);
            }
        });
        switch04.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 3;

                if (listenerItem != null)
                    listenerItem.onLongClick(v, status);
                return true;
            }
        });

        switch05 = view.findViewById(R.id.switch_05);
        if (device.loopData.size() > 4)
            switch05.setText(device.loopData.get(4).getLoopName());
        else {
            view.findViewById(R.id.last_line_01).setVisibility(View.GONE);
            switch05.setVisibility(View.GONE);
        }

        switch05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 4;

                if (listenerItem != null)
                    listenerItem.onClick(DeviceSwitchDialog.this, status);
            }
        });
        switch05.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 4;

                if (listenerItem != null)
                    listenerItem.onLongClick(v, status);
                return true;
            }
        });

        switch06 = view.findViewById(R.id.switch_06);
        if (device.loopData.size() > 5)
            switch06.setText(device.loopData.get(5).getLoopName());
        else {
            view.findViewById(R.id.last_line).setVisibility(View.GONE);
            switch06.setVisibility(View.GONE);
        }

        switch06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 5;

                if (listenerItem != null)
                    listenerItem.onClick(DeviceSwitchDialog.this, status);
            }
        });
        switch06.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                status = 5;

                if (listenerItem != null)
                    listenerItem.onLongClick(v, status);
                return true;
            }
        });

        if (fixExecutor == null)
            return;
        // One Gson instance is reused for every reply parsed by this dialog's poll task.
        final Gson gson = new Gson();
        // poll the loop states every second while the dialog is showing
        fixExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The body runs once before isShowing is first checked. After each pass and its
                // one-second sleep, the loop continues only while the dialog is still showing, so
                // dismissing it ends polling after the current request and sleep.
                do {
                    try {
                        // The query carries the shared main gateway id and this device's bar code,
                        // appended to the base URL from LifeMainApis.
                        URL url = new URL(LifeMainApis.instanceLifeMainApis().myBaseURL + "server/NewSelectDeviceSate?gatewayid=" + DataUtils.mainGatewayID + "&barCode=" + device.getBarCode());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        // Connect and read are each capped at 5000 ms, so a stalled server delays
                        // the next poll by up to about ten seconds instead of blocking it forever.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);

                        // Both credentials are read again on every pass, so a token refreshed in
                        // DataUtils is picked up by the next request.
                        connection.setRequestProperty("secretKey",LifeMainApis.instanceLifeMainApis().apksToken);
                        connection.setRequestProperty("token", DataUtils.token);
                        connection.setRequestProperty("Content-type","application/json");

                        // Any status other than 200 is dropped silently; the loop simply tries
                        // again after the sleep.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String body = LifeMainApis.inputStream2String(connection.getInputStream());
                            // The reply is parsed without a type, and Gson returns null for an
                            // empty body, which the null check below covers.
                            HashMap<String, Object> reply = gson.fromJson(body, HashMap.class);
                            // Only replies whose stat field is "03" update the view; any other
                            // stat leaves the colors as they were.
                            if (reply != null && reply.get("stat").equals("03")) {
                                Message msg = new Message();
                                msg.what = 3232;
                                msg.obj = reply.get("data");
                                // A time of 0 is already in the past, so the handler processes the
                                // message as soon as its looper gets to it.
                                mHandler.sendMessageAtTime(msg, 0);
                            }
                        }
                        connection.disconnect();
                    }
                    catch (IOException e) {
                        // When the direct request throws an IOException, the same state query goes
                        // through LifeMainApis with the same token, gateway id and bar code. Its
                        // callback posts the same message code, so the handler cannot tell which
                        // path produced an update.
                        LifeMainApis.instanceLifeMainApis().doNewSelectDeviceSate(null, null, DataUtils.token, DataUtils.mainGatewayID,
                                device.getBarCode(), new LifeApiBack() {
                                    @Override
                                    public void responseString(String str, HashMap<String, Object> map) {
                                        Log.i("doNewSelectDeviceSate", str);
                                        if (map != null && map.get("stat").equals("03")) {
                                            Message msg = new Message();
                                            msg.what = 3232;
                                            msg.obj = map.get("data");
                                            mHandler.sendMessageAtTime(msg, 0);
                                        }
                                    }

                                    @Override
                                    public void responseException(IOException e) {
                                        // A failure on this path is only logged, and polling goes
                                        // on with the next pass.
                                        Log.i("doNewSelectDeviceSate", String.valueOf(e.getMessage()));
                                    }
                                });
                    }
                    try {
                        // Sets the poll interval of about one second, plus whatever time the
                        // request itself took.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed and does not end the loop; only isShowing
                        // decides when polling stops.
                        e.printStackTrace();
                    }
                }while (isShowing());
            }
        });

    }

    /**
     * Like the themed constructor, it sets up no entries, listeners or polling.
     */
    protected DeviceSwitchDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Replaces any earlier listener, and null turns press reporting off.
     */
    public void setOnClickItemListener(OnClickItemListener listener) {
        listenerItem = listener;
    }

    /**
     * status is the loop index, 0 to 5. onClick receives the dialog and onLongClick receives the
     * pressed view.
     */
    public interface OnClickItemListener {
        void onClick(@NonNull DialogInterface dialog, int status);

        void onLongClick(@NonNull View view, int status);
    }
}
