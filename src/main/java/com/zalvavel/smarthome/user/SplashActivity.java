/*
 * Picks the first screen. If SPUtils holds a saved account and password, it logs in automatically
 * on a new thread with them and the saved token, then goes to MainActivity on stat "03" and to
 * LoginActivity otherwise. With no saved credentials it goes to LoginActivity after one second.
 * All navigation goes through SplashHandler, which holds only a weak reference to the activity.
 * onDestroy clears its queue and nulls the field, so the callbacks read the field into a local and
 * post only if it is still set.
 */
package com.zalvavel.smarthome.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.Gateway;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SplashActivity extends AutoLayoutActivity {
    public static final int GO_TO_LOGIN = 1;
    public static final int GO_TO_MAIN = 2;
    public SplashHandler splashHandler;
    private String TAG = SplashActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Sets the base URL before onResume starts any request.
        LifeMainApis.instanceLifeMainApis().setMyBaseURL(LifeMainApis.baseURL);

        splashHandler = new SplashHandler(SplashActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only after creation.
        initLoginEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (splashHandler != null) {
            // Removing all messages stops a queued GO_TO_LOGIN or GO_TO_MAIN from starting a
            // screen after destroy. Nulling the field tells late callbacks not to post.
            splashHandler.removeCallbacksAndMessages(null);
            splashHandler = null;
        }
    }

    public void initLoginEvent() {
        String user = SPUtils.getInstance().getString("user");
        String pass = SPUtils.getInstance().getString("pass");

        // Both values must be non-blank. The stored "pass" is already the MD5 hash saved by
        // LoginActivity, so it is sent as-is.
        if (!StringUtils.isTrimEmpty(user)
                && !StringUtils.isTrimEmpty(pass)) {
            loginAccount(user, pass);
        } else {
            splashHandler.sendEmptyMessageDelayed(GO_TO_LOGIN, 1000);
        }
    }

    private void loginAccount(final String account, final String pwd) {
        final SharedPreferences sharedPreferences = getSharedPreferences("mainGatewayID", MODE_PRIVATE);
        DataUtils.setGatewayId(sharedPreferences.getString("mainGatewayID", ""));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty token is used when none has been saved.
                String token = SPUtils.getInstance().getString("token", "");
                LifeMainApis.instanceLifeMainApis().loginAccount(null, account, pwd, token, new LifeApiBack() {
                    @Override
                    public void responseString(String str, HashMap<String, Object> hashMap) {
                        // The handler is cleared in onDestroy, which may run before the response arrives
                        SplashHandler handler = splashHandler;
                        if (hashMap != null && "03".equals(hashMap.get("stat"))) {
                            DataUtils.setUser(account);
                            DataUtils.setPass(pwd);
                            DataUtils.saveLoginInfos(hashMap);
                            SPUtils.getInstance().put("user", account);
                            SPUtils.getInstance().put("pass", pwd);

                            Gateway gateway = DataUtils.getCurGateWay();
                            if (gateway != null) {
                                gateway.devices.clear();
                            }

                            if (handler != null) {
                                handler.sendEmptyMessageDelayed(GO_TO_MAIN, 0);
                            }
                        } else if (handler != null) {
                            handler.sendEmptyMessageDelayed(GO_TO_LOGIN, 0);
                        }

                        // This runs after every response, success or not, and resets the saved
                        // gateway ID when there is no current gateway.
                        if (DataUtils.gateways.size() <= 0 || DataUtils.getCurGateWay() == null) {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("mainGatewayID", "");
                            edit.commit();
                        }
                    }

                    @Override
                    public void responseException(IOException ioException) {
                        Log.i(TAG, "resposeException: " + ioException.getMessage());
                        SplashHandler handler = splashHandler;
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(GO_TO_LOGIN, 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Declared static so it holds no implicit reference to the activity; messages arriving after
     * the activity is collected are ignored.
     */
    static class SplashHandler extends Handler {
        public WeakReference<SplashActivity> weakReference;

        public SplashHandler(SplashActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case GO_TO_LOGIN:
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        activity.finish();
                        break;
                    case GO_TO_MAIN:
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                        break;
                }
            }
        }
    }

}
