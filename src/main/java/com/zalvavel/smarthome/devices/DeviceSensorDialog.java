/*
 * Shows a device's current state and refreshes it about once a second. The (Context, WXDevice)
 * constructor inflates the layout and starts a polling loop on a shared thread pool. Each round
 * asks LifeMainApis for the device's state, using the token, the main gateway id and the device's
 * bar code. The callback turns each answer into a message for mHandler, which writes the state or
 * an error text into switch01. The loop ends after a sleep once the dialog is no longer showing.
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

import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.quamera.wxapi.WXDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceSensorDialog extends Dialog {

    public OnClickItemListener listenerItem;
    public WXDevice device;
    public int status = 0;

    public DeviceSensorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeviceSensorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private TextView switch01;

    /**
     * show() should follow construction promptly. The first isShowing check comes after the first
     * one-second sleep, so a dialog not yet showing by then stops polling for good.
     */
    public DeviceSensorDialog(@NonNull Context context, WXDevice device) {
        super(context);
        this.device = device;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getWindow().getLayoutInflater().inflate(R.layout.dialog_sensor, null);
        setContentView(view);

        switch01 = view.findViewById(R.id.switch_01);

        if (fixExecutor == null) return;
        fixExecutor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    LifeMainApis.instanceLifeMainApis().doNewSelectDeviceSate(
                            null, null,
                            DataUtils.token,
                            DataUtils.mainGatewayID,
                            device.getBarCode(), new LifeApiBack() {
                                @Override
                                public void responseString(String value, HashMap<String, Object> map) {
                                    // A "stat" of "03" forwards the "data" list under code 3232.
                                    // Any other stat forwards the response's "stateMessage" text
                                    // under code 3233, and a null map forwards the fallback "no
                                    // status found" text.
                                    if (map != null && map.get("stat").equals("03")) {
                                        Message message = new Message();
                                        message.what = 3232;
                                        message.obj = map.get("data");
                                        // An uptime of 0 puts the message ahead of those already
                                        // queued. handleMessage then runs on mHandler's looper
                                        // thread rather than the polling thread, so switch01 can
                                        // be changed there.
                                        mHandler.sendMessageAtTime(message, 0);
                                    } else {
                                        Message message = new Message();
                                        message.what = 3233;
                                        message.obj = map == null ? "没有找到设备状态" : map.get("stateMessage").toString();
                                        mHandler.sendMessageAtTime(message, 0);
                                    }
                                }

                                @Override
                                public void responseException(IOException e) {
                                    // An I/O failure shows the same fallback text as a null
                                    // response.
                                    Log.i("doNewSelectDeviceSate", String.valueOf(e.getMessage()));
                                    Message message = new Message();
                                    message.what = 3233;
                                    message.obj = "没有找到设备状态";
                                    mHandler.sendMessageAtTime(message, 0);
                                }
                            });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked once per round after the sleep, so polling stops within about one
                    // round after the dialog closes.
                    if (!isShowing()) break;
                }
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3233:
                    // Code 3233 always carries a String, shown as it is.
                    switch01.setText(msg.obj.toString());
                    break;
                case 3232:
                    // Scans every state entry, and only the entry whose "loopNumber" is the string
                    // "1" changes the label. If several match, the last one wins.
                    List<LinkedTreeMap> listTypes = (ArrayList<LinkedTreeMap>) msg.obj;
                    for (LinkedTreeMap mapTemp : listTypes) {
                        if (mapTemp.get("loopNumber").equals("1")) {
                            //当前状态
                            if (mapTemp.get("loopstar") == null) switch01.setText("当前的状态: " + "未知");
                            else switch01.setText("当前的状态: "
                                    + mapTemp.get("loopstar").toString());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The pool is static, so every instance of this dialog shares it. A new thread is created only
     * when no idle one is free.
     */
    private static ExecutorService fixExecutor = Executors.newCachedThreadPool();

    /**
     * Callback contract for this dialog: onClick takes the dialog and a status code, and
     * onLongClick takes the pressed view and a status code.
     */
    public interface OnClickItemListener {
        void onClick(DialogInterface dialog, int status);

        void onLongClick(View view, int status);
    }

    public void setOnClickItemListener(OnClickItemListener listenerItem) {
        this.listenerItem = listenerItem;
    }
}
