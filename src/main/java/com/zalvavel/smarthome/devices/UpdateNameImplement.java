/*
 * Fetches, for a given device, the list of names it may be renamed to, through a lazily created
 * singleton. getCanUpdateNameList sends an asynchronous GET keyed by the device's bar code and
 * parses a successful JSON body into UpdateNameBean. It then reports success or failure to the
 * registered UpdateView on the main thread. setUpdateView must be called before a request
 * finishes, because both callbacks call updateView directly. A response that is not successful
 * reports neither result. release() clears the singleton, so the next getInstance builds a new
 * instance.
 */
package com.zalvavel.smarthome.devices;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvavel.smarthome.model.UpdateNameBean;
import com.zalvavel.smarthome.utils.GsonUtils;
import com.zalvavel.smarthome.utils.HttpManager;
import com.quamera.wxapi.WXDevice;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateNameImplement implements UpdateNamePresenter {
    private static final String TAG = "UpdateNameImplement";
    //singleton
    public static volatile UpdateNameImplement updateNameImplement;
    //view
    public UpdateView updateView;


    // https 客户端
    private OkHttpClient client;

    private UpdateNameImplement() {
        HttpManager.getInstance();
        client = HttpManager.getClient();
    }

    public static UpdateNameImplement getInstance() {
        // Double-checked locking on a volatile field, so only one instance is created and no
        // thread sees a partly built one.
        if (updateNameImplement == null) {
            synchronized (UpdateNameImplement.class) {
                if (updateNameImplement == null) {
                    updateNameImplement = new UpdateNameImplement();
                }
            }
        }
        return updateNameImplement;
    }

    public void setUpdateView(UpdateView updateView) {
        this.updateView = updateView;
    }

    @Override
    public void getCanUpdateNameList(final WXDevice device) {
        // With no client, nothing is sent and neither view callback runs.
        if (client != null) {
            Request request = new Request.Builder()
                    .get()
                    .header("secretKey", "YOUR_SECRET_KEY")
                    .url("https://smarthome.example:1443/server/GateLoopNameByType?barCode=" + device.getBarCode())
                    .tag(this)
                    .build();
            // enqueue runs the callbacks on an OkHttp worker thread, not the main thread, so the
            // view is told on the main thread, where its name list and dialog live.
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: 获取名称列表失败");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView.getUpdateListFailed();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            // The whole body is read and parsed on the worker thread; only the
                            // finished bean is posted to the main thread.
                            final UpdateNameBean updateNameBean = GsonUtils.getInstance().getGson().fromJson(response.body().string(), UpdateNameBean.class);

                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateView.getUpdateListSuccess(device, updateNameBean);
                                }
                            });
                        }
                    }
                    // Closing releases the connection whether or not the response succeeded.
                    response.close();
                }
            });
        }

    }

    @Override
    public void release() {
        // Only drops the static reference; callers still holding the old instance can keep using
        // it.
        if (updateNameImplement != null) updateNameImplement = null;
    }
}
