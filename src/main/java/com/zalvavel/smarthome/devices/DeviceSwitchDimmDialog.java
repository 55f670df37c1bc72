/*
 * Shows a control dialog for one dimmer device with one to four loops, each with an on/off switch
 * and a brightness seek bar. On creation it fetches the device's current loop levels on a shared
 * background thread, and a main-thread handler copies them into the widgets and the per-loop hex
 * levels. Releasing a seek bar or toggling a switch updates that loop's level and sends all four
 * levels to the server as one eight-hex-digit actionmark. Each command reply runs through the same
 * handler, so the widgets are refreshed from what the server returns.
 */
package com.zalvavel.smarthome.devices;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeMainApis;
import com.quamera.wxapi.WXDevice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 调光
 * 单色温调光 一路 6A  两路调光 6B  三路调光 6C  四路调光  6D 2路调光  6E
 */

public class DeviceSwitchDimmDialog extends Dialog implements SeekBar.OnSeekBarChangeListener
, CompoundButton.OnCheckedChangeListener {

    /**
     * Supplies the type code that picks the layout, the name shown in the title, and the bar code
     * sent with every request.
     */
    public WXDevice device;
    private View view;

    private Switch aSwitch1;
    private SeekBar bar1;

    /**
     * Widgets for loops 2–4 stay null when the chosen layout has fewer loops; the handler
     * null-checks them, while loop 1 exists in every layout.
     */
    private Switch aSwitch2;
    private SeekBar bar2;

    private Switch aSwitch3;
    private SeekBar bar3;

    private Switch aSwitch4;
    private SeekBar bar4;


    /**
     * This pool is static, so all dialogs share it. Its one worker runs loads and commands in the
     * order they are queued, so an older command cannot reach the device last.
     */
    private static ExecutorService fixExecutor = Executors.newSingleThreadExecutor();

    public DeviceSwitchDimmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeviceSwitchDimmDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each loop's level is two uppercase hex digits. The four are joined in loop order 1–4 into
     * the eight-character actionmark, so "FF", "80", "00", "FF" gives "FF8000FF". They start as
     * "FF" and take each loop's level from the loaded status, so a command carries the current
     * level of every loop not changed here ("FF" for loops the device lacks).
     */
    private String  dimm1;
    private String  dimm2;
    private String  dimm3;
    private String  dimm4;

    /**
     * Builds the whole UI in the constructor and starts the status load at its end. The type code
     * fixes how many loops get widgets: 6A one, 6B and 6E two, 6C three, 6D four.
     */
    public DeviceSwitchDimmDialog(@NonNull Context context, WXDevice device) {
        super(context);
        this.device = device;

        dimm1="FF";
        dimm2="FF";
        dimm3="FF";
        dimm4="FF";


        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A type code outside these five cases inflates no layout, and the device-name lookup
        // after the switch then dereferences a null view.
        switch (device.getDeviceType()){
            case "6A":
                view = getWindow().getLayoutInflater().inflate(R.layout.dialog_switch_dimm_one, null);
                setContentView(view);

                aSwitch1 = view.findViewById(R.id.switch_bar_1);
                bar1 = view.findViewById(R.id.loop_seek_bar1);
                bar1.setOnSeekBarChangeListener(this);
                break;
            case "6B":
                view = getWindow().getLayoutInflater().inflate(R.layout.dialog_switch_dimm_two, null);
                setContentView(view);

                aSwitch1 = view.findViewById(R.id.switch_bar_1);
                bar1 = view.findViewById(R.id.loop_seek_bar1);
                bar1.setOnSeekBarChangeListener(this);


                aSwitch2 = view.findViewById(R.id.switch_bar_2);
                bar2 = view.findViewById(R.id.loop_seek_bar2);
                bar2.setOnSeekBarChangeListener(this);
                break;
            case "6C":
                view = getWindow().getLayoutInflater().inflate(R.layout.dialog_switch_dimm_three, null);
                setContentView(view);

                aSwitch1 = view.findViewById(R.id.switch_bar_1);
                bar1 = view.findViewById(R.id.loop_seek_bar1);
                bar1.setOnSeekBarChangeListener(this);

                aSwitch2 = view.findViewById(R.id.switch_bar_2);
                bar2 = view.findViewById(R.id.loop_seek_bar2);
                bar2.setOnSeekBarChangeListener(this);


                aSwitch3 = view.findViewById(R.id.switch_bar_3);
                bar3 = view.findViewById(R.id.loop_seek_bar3);
                bar3.setOnSeekBarChangeListener(this);


                break;
            case "6D":
                view = getWindow().getLayoutInflater().inflate(R.layout.dialog_switch_dimm, null);
                setContentView(view);

                aSwitch1 = view.findViewById(R.id.switch_bar_1);
                bar1 = view.findViewById(R.id.loop_seek_bar1);
                bar1.setOnSeekBarChangeListener(this);


                aSwitch2 = view.findViewById(R.id.switch_bar_2);
                bar2 = view.findViewById(R.id.loop_seek_bar2);
                bar2.setOnSeekBarChangeListener(this);


                aSwitch3 = view.findViewById(R.id.switch_bar_3);
                bar3 = view.findViewById(R.id.loop_seek_bar3);
                bar3.setOnSeekBarChangeListener(this);


                aSwitch4 = view.findViewById(R.id.switch_bar_4);
                bar4 = view.findViewById(R.id.loop_seek_bar4);
                bar4.setOnSeekBarChangeListener(this);


                break;
            case "6E":
                // 6E reuses the two-loop layout and only relabels its two loops.
                view = getWindow().getLayoutInflater().inflate(R.layout.dialog_switch_dimm_two, null);
                setContentView(view);

                ((TextView)view.findViewById(R.id.loop_name1)).setText("冷光");
                ((TextView)view.findViewById(R.id.loop_name2)).setText("暖光");


                aSwitch1 = view.findViewById(R.id.switch_bar_1);
                bar1 = view.findViewById(R.id.loop_seek_bar1);
                bar1.setOnSeekBarChangeListener(this);

                aSwitch2 = view.findViewById(R.id.switch_bar_2);
                bar2 = view.findViewById(R.id.loop_seek_bar2);
                bar2.setOnSeekBarChangeListener(this);
                break;
        }


        ((TextView)view.findViewById(R.id.device_name)).setText(this.device.getDeviceName());
        // Runs last because the reply writes into the widgets found above.
        loadDeviceStatus(device);
    }



    /**
     * Queues a GET for the device's loop states on the single worker thread. It returns at once;
     * results arrive later as message 3232 on mHandler.
     */
    private void loadDeviceStatus(final WXDevice device){
        if(fixExecutor==null){return;}
        final Gson gson = new Gson();
        fixExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gateway id and bar code are appended to the query unencoded.
                    URL url = new URL(LifeMainApis.instanceLifeMainApis().myBaseURL+"server/NewSelectDeviceSate?gatewayid="+ DataUtils.mainGatewayID+"&barCode="+device.getBarCode());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 设置get请求
                    conn.setRequestMethod("GET");
                    //设置超时连接时间
                    conn.setConnectTimeout(5000);
                    //设置读取超时时间
                    conn.setReadTimeout(5000);
                    // Both requests send the app key and the session token as headers.
                    conn.setRequestProperty("secretKey", LifeMainApis.instanceLifeMainApis().apksToken);
                    conn.setRequestProperty("token", DataUtils.token);
                    conn.setRequestProperty ("Content-type", "application/json");

                    Map<String,Object> resultMaps = null;
                    // Any status other than 200 is dropped silently: no toast and no widget
                    // change.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String str = LifeMainApis.inputStream2String(conn.getInputStream());
                        if(gson!=null)
                            resultMaps = gson.fromJson(str, HashMap.class);

                        if(resultMaps!=null){
                            // Only a reply whose "stat" equals "03" is applied. A reply without
                            // "stat" throws a NullPointerException here, which the IOException
                            // catch does not handle.
                            if(resultMaps.get("stat").equals("03")) {
                                // 获取 data 数据
                                Message message = new Message();
                                message.what = 3232;
                                message.obj = resultMaps.get("data");
                                // Handing the data to mHandler moves the widget updates off the
                                // worker thread and onto the handler's thread.
                                mHandler.sendMessageDelayed(message, 0);
                            }
                        }
                    }
                    // Reached only when no IOException was thrown, so a failed read leaves the
                    // connection open.
                    conn.disconnect();
                } catch (IOException e) {
                    // Shows the same toast for failed connects, timeouts and failed reads.
                    ToastUtils.showLong("获取数据失败");
                }
            }
        });

    }




    /**
     * Sends the four loop levels as one Dimming command on the shared worker, so commands reach
     * the server in the order the user made them.
     */
    private void sendDeviceStatus(final WXDevice device,final String actionmark){
        if(fixExecutor==null){return;}
        final Gson gson = new Gson();
        fixExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, levels FF, 80, 00 and FF give actionmark=FF8000FF.
                    URL url = new URL(LifeMainApis.instanceLifeMainApis().myBaseURL+"server/Dimming?gatewayid="+ DataUtils.mainGatewayID+"&barCode="+device.getBarCode()+"&actionmark="+actionmark);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 设置get请求
                    conn.setRequestMethod("GET");
                    //设置超时连接时间
                    conn.setConnectTimeout(5000);
                    //设置读取超时时间
                    conn.setReadTimeout(5000);
                    conn.setRequestProperty("secretKey", LifeMainApis.instanceLifeMainApis().apksToken);
                    conn.setRequestProperty("token", DataUtils.token);
                    conn.setRequestProperty ("Content-type", "application/json");

                    Map<String,Object> resultMaps = null;
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String str = LifeMainApis.inputStream2String(conn.getInputStream());
                        if(gson!=null)
                            resultMaps = gson.fromJson(str, HashMap.class);

                        if(resultMaps!=null){
                            if(resultMaps.get("stat").equals("03")) {
                                // 获取 data 数据
                                Message message = new Message();
                                message.what = 3232;
                                message.obj = resultMaps.get("data");
                                // A successful command reply uses the same message code as a
                                // status load, so the bars and switches are reset to whatever
                                // levels the server reports back.
                                mHandler.sendMessageDelayed(message, 0);
                            }
                        }
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    ToastUtils.showLong("获取数据失败");
                }
            }
        });

    }


    /**
     * Created with the default constructor, so it runs messages on the looper of the thread that
     * built the dialog, normally the UI thread.
     */
    private  Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 3232:
                    @SuppressWarnings("unchecked")
                    ArrayList<LinkedTreeMap<String, Object>> arrayList = (ArrayList<LinkedTreeMap<String, Object>>) msg.obj;

                        for (LinkedTreeMap<String, Object> hashMap : arrayList) {
                            // "loopstar" must be an integer in text form, and "loopNumber" must be
                            // a JSON string such as "1", because it is compared with equals to a
                            // String.
                            int progress = Integer.parseInt(hashMap.get("loopstar").toString());
                            if (hashMap.get("loopNumber").equals("1")&&progress>=0) {
                                bar1.setProgress(progress);
                                dimm1 = intToHex(progress);

                                // The listener is removed before setChecked so that showing a
                                // loaded state does not fire onCheckedChanged and send a command.
                                // Example: a loopstar of 0 unchecks the switch and sets dimm1 to
                                // "00" without sending anything.
                                aSwitch1.setOnCheckedChangeListener(null);
                                aSwitch1.setChecked(progress!=0);

                            } else if (hashMap.get("loopNumber").equals("2")&&progress>=0) {
                                // Guards against loop numbers the device's layout has no widgets
                                // for; their levels stay "FF".
                                if(bar2 !=null && aSwitch2 !=null){
                                    bar2.setProgress(progress);
                                    dimm2 = intToHex(progress);

                                    aSwitch2.setOnCheckedChangeListener(null);
                                    aSwitch2.setChecked(progress!=0);
                                }
                            } else if (hashMap.get("loopNumber").equals("3")&&progress>=0) {
                                if(bar3 !=null && aSwitch3 !=null){
                                    bar3.setProgress(progress);
                                    dimm3 = intToHex(progress);

                                    aSwitch3.setOnCheckedChangeListener(null);
                                    aSwitch3.setChecked(progress!=0);
                                }
                            } else if (hashMap.get("loopNumber").equals("4")&&progress>=0) {
                                if(bar4 !=null && aSwitch4 !=null){
                                    bar4.setProgress(progress);
                                    dimm4 = intToHex(progress);

                                    aSwitch4.setOnCheckedChangeListener(null);
                                    aSwitch4.setChecked(progress!=0);
                                }
                            }
                    }

                    // Switches get this dialog as their listener only here, so toggles do nothing
                    // until a status or command reply has been handled.
                    if (aSwitch1 != null)
                        aSwitch1.setOnCheckedChangeListener(DeviceSwitchDimmDialog.this);
                    if (aSwitch2 != null)
                        aSwitch2.setOnCheckedChangeListener(DeviceSwitchDimmDialog.this);
                    if (aSwitch3 != null)
                        aSwitch3.setOnCheckedChangeListener(DeviceSwitchDimmDialog.this);
                    if (aSwitch4 != null)
                        aSwitch4.setOnCheckedChangeListener(DeviceSwitchDimmDialog.this);


                    break;
            }
        }
    };



    /**
     * Nothing is sent while the bar is dragging; onStopTrackingTouch sends only the final
     * position.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any bar other than bars 1–3 is treated as loop 4.
        int progress = seekBar.getProgress();
        if(seekBar==bar1){
            dimm1 = intToHex(progress);
        }else if(seekBar ==bar2){
            dimm2 = intToHex(progress);
        } else  if(seekBar == bar3){
            dimm3 = intToHex(progress);
        } else {
            dimm4 = intToHex(progress);
        }


        // All four loops are sent together, not just the one that moved; the others keep their
        // loaded levels.
        sendDeviceStatus(device,(dimm1+dimm2+dimm3+dimm4));
    }



    /**
     * Converts n to uppercase hex with no prefix, padded to two digits. Example: 128 gives digits
     * "0" and then "8" (128 % 16 = 0, 8 % 16 = 8), reversed to "80"; 5 gives "5" and is padded to
     * "05".
     */
    private static String intToHex(int n) {
        if(n==0) return "00";
        StringBuilder sb = new StringBuilder(8);
        char []hexDigits = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        // The digits come out least significant first, so the string is reversed below.
        while(n!=0){
            sb.append(hexDigits[n%16]);
            n/=16;
        }
        int length = sb.length();
        String reversed = sb.toString();
        String hex = "";
        for(int i=length-1;i>=0;i--){
            hex +=reversed.charAt(i);
        }
        // each loop value is sent as two hex digits
        if(hex.length()<2) hex = "0"+hex;
        return  hex;
    }






    /**
     * Turning a loop's switch on sets its level to full (255, "FF"), and turning it off sets it to
     * "00". The seek bar is not moved; the next reply from the server updates it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(aSwitch1 == buttonView){
            if(isChecked) dimm1 =intToHex(255);
            else dimm1 = "00";
        }  else  if(aSwitch2 == buttonView){
            if(isChecked) dimm2=intToHex(255);
            else dimm2 ="00";
        } else if(aSwitch3 == buttonView){
            if(isChecked) dimm3=intToHex(255);
            else dimm3="00";
        } else {
            if(isChecked) dimm4=intToHex(255);
            else dimm4= "00";
        }

        sendDeviceStatus(device,(dimm1+dimm2+dimm3+dimm4));
    }
}
