/*
 * Fetches the device type list and a type's instruction images over HTTP with the shared OkHttp
 * client, parses the JSON with Gson and passes the result to the bound DeviceInstructionView. A
 * single instance is shared through getInstance. setDeviceInstructionView and setContext must be
 * called before a request, since the callbacks use both. The callbacks run on OkHttp's threads,
 * not the main thread.
 */
package com.zalvavel.smarthome.devices;

import android.content.Context;
import android.util.Log;

import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.model.DeviceInstructionBean;
import com.zalvavel.smarthome.model.DeviceInstructionImageBean;
import com.zalvavel.smarthome.utils.GsonUtils;
import com.zalvavel.smarthome.utils.HttpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceInstructionImplement implements DeviceInstructionPresenter {


    private static final String TAG = "DeviceInstructionImplem";
    private Context context;
    private DeviceInstructionView deviceInstructionView;
    public void setDeviceInstructionView(DeviceInstructionView deviceInstructionView){
        this.deviceInstructionView=deviceInstructionView;
    }
    public void setContext(Context context){
        this.context=context;
    }



    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile DeviceInstructionImplement deviceInstructionImplement;
    private DeviceInstructionImplement(){
        //单例模式

    }
    public static DeviceInstructionImplement getInstance(){
        if(deviceInstructionImplement==null){
            synchronized(DeviceInstructionImplement.class){
                if(deviceInstructionImplement==null){
                    deviceInstructionImplement = new DeviceInstructionImplement();
                }
            }
        }
        return deviceInstructionImplement;
    }
    @Override
    public void getSomeInstruction() {

        //获取设备类型列表
        HttpManager.getInstance().getClient().newCall(new Request.Builder()
                .header("secretKey","YOUR_SECRET_KEY")
                .get()
                .url("https://api.smarthome.example:1443/server/GetShrink")
                .tag(this)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //发送错误信息
                deviceInstructionView.error(context.getString(R.string.str_retrieving_instruction_failed));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-successful status sends nothing to the view, so the list stays as loadData
                // left it.
                if(response!=null && response.isSuccessful()){
                    // The body can be read only once; the same string is logged and then parsed.
                    String content = response.body().string();
                    Log.d(TAG, "onResponse: content = "+content);
                    DeviceInstructionBean bean = GsonUtils.getInstance().getGson().fromJson(content,DeviceInstructionBean.class);
                    deviceInstructionView.showDeviceInstructionType(bean);
                }
                response.close();
            }
        });
    }

    /**
     * deviceType goes into the query string as given; deviceName is not sent and is only handed
     * back with the parsed bean.
     */
    @Override
    public void getInstructionImage(String deviceType,String deviceName) {

        //获取指定设备类型的说明书图片
        HttpManager.getInstance().getClient().newCall(new Request.Builder()
                .get()
                .header("secretKey","YOUR_SECRET_KEY")
                .url("https://api.smarthome.example:1443/server/GetInstructions?deviceType="+deviceType)
                .tag(this)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //发送请求失败的消息
                deviceInstructionView.error(context.getString(R.string.str_retrieving_instruction_image_failed));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As above, a non-successful status produces no callback at all.
                if(response!=null&&response.isSuccessful()){
                    DeviceInstructionImageBean bean = GsonUtils.getInstance().getGson().fromJson(response.body().string(),DeviceInstructionImageBean.class);
                    deviceInstructionView.showInstructionImage(bean,deviceName);
                }
                response.close();
            }
        });

    }

    @Override
    public void release() {
        // Clears only the static reference, so the next getInstance builds a new presenter;
        // holders of the old one keep it.
        if(deviceInstructionImplement!=null){
            deviceInstructionImplement=null;
        }
    }
}
