/*
 * Handles the login screen: it checks the phone number and password and sends the MD5 hash of the
 * password through LifeMainApis.loginAccount on a new thread. The response callbacks never touch
 * views themselves; they post message codes 100 to 104 to the handler, which dismisses the
 * progress dialog, shows a toast and, on 100, opens MainActivity and finishes this screen. A
 * successful login saves the account, hashed password and token with SPUtils, and SplashActivity
 * later reads these back for automatic login. The register and modify buttons both open
 * RegisterActivity, and the "type" extra picks its mode.
 */
package com.zalvavel.smarthome.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalvavel.smarthome.R;
import com.zalvavel.smarthome.utils.MainActivity;
import com.quamera.wxapi.DataUtils;
import com.quamera.wxapi.LifeApiBack;
import com.quamera.wxapi.LifeMainApis;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.HashMap;

/**
 * A login screen that offers login via phone number/password.
 */
public class LoginActivity extends AutoLayoutActivity {

    // UI references.
    EditText userEdit, passEdit;

    /**
     * Created when the enter button passes validation and dismissed by the handler; the handler
     * checks for null, and its toasts appear only when a dialog exists.
     */
    ProgressDialog dialog;
    private String TAG = LoginActivity.class.getSimpleName();


    /**
     * Uses the looper of the thread that builds the activity, so message handling, dismissing the
     * dialog and starting activities all run on the main thread. Codes: 100 success, 101 timeout,
     * 102 host lookup failure, 103 wrong password (stat "08"), 104 any other failure.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Drops any further queued success message, so MainActivity is started at most
                    // once per queued batch.
                    handler.removeMessages(100);
                    if (dialog != null) {
                        dialog.dismiss();
                        ToastUtils.showShort("登录成功！");
                    }
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case 101:
                    if (dialog != null) {
                        dialog.dismiss();
                        ToastUtils.showShort("登录超时！");
                    }
                    break;
                case 102:
                    if (dialog != null) {
                        dialog.dismiss();
                        ToastUtils.showShort("请检查网络！");
                    }
                    break;
                case 103:
                    if (dialog != null) {
                        dialog.dismiss();
                        ToastUtils.showShort("密码错误！");
                    }
                    break;
                case 104:
                    if (dialog != null) {
                        dialog.dismiss();
                        ToastUtils.showShort("登陆失败！");
                    }
                    break;
            }

            // Returning false lets Handler.handleMessage run as well; the base implementation does
            // nothing.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void init() {
        String user = SPUtils.getInstance().getString("user");
        String pass = SPUtils.getInstance().getString("pass");

        userEdit = findViewById(R.id.userEdit);
        passEdit = findViewById(R.id.passEdit);
        // isTrimEmpty treats null and whitespace-only values as empty, so on first launch the
        // field stays blank.
        if (!StringUtils.isTrimEmpty(user)) {
            userEdit.setText(user);
        }
        if (!StringUtils.isTrimEmpty(user)
                && !StringUtils.isTrimEmpty(pass)) {
        }

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity switches on this extra; "register" and "modify" are the only
                // values it handles.
                intent.putExtra("type", "register");
                startActivity(intent);
            }
        });

        findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("type", "modify");
                startActivity(intent);
            }
        });

        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "登陆点击开始");
                String account = userEdit.getText().toString();
                String pwd = passEdit.getText().toString();
                // Rejects a bad number locally, before any dialog or network work starts.
                if (!RegexUtils.isMobileSimple(account)) {
                    ToastUtils.showShort("请输入正确的手机号码！");
                    return;
                }
                // At least six characters are required: "12345" is rejected and "123456" passes.
                if (pwd.length() <= 5) {
                    ToastUtils.showShort("请输入正确的密码！");
                    return;
                }
                // The dialog is shown before the thread starts, so every reply path finds it and
                // can dismiss it.
                dialog = ProgressDialog.show(LoginActivity.this, "", "正在登录...");

                // Only the MD5 hash is passed on, and that hash is what gets stored as "pass" on
                // success.
                loginAccount(account, LifeMainApis.MD5(pwd));
            }
        });
    }

    private void loginAccount(final String account, final String pwd) {
        Log.i(TAG, "resposeString loginAccount");
        final SharedPreferences sharedPreferences = getSharedPreferences("mainGatewayID", MODE_PRIVATE);
        // An empty string is used when no main gateway ID has been saved.
        DataUtils.setGatewayId(sharedPreferences.getString("mainGatewayID", ""));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty token is sent here, while SplashActivity sends the saved one.
                LifeMainApis.instanceLifeMainApis().loginAccount(null, account, pwd, "", new LifeApiBack() {
                    @Override
                    public void responseString(String str, HashMap<String, Object> hashMap) {
                        // Result mapping: stat "08" becomes 103 and "03" is success; a null map or
                        // any other stat falls through to 104.
                        if (hashMap != null && "08".equals(hashMap.get("stat"))) {
                            handler.sendEmptyMessageDelayed(103, 0);
                        } else if (hashMap != null && "03".equals(hashMap.get("stat"))) {
                            DataUtils.setUser(account);
                            DataUtils.setPass(pwd);
                            DataUtils.saveLoginInfos(hashMap);
                            String token = hashMap.get("token").toString();
                            DataUtils.setToken(token);
                            SPUtils.getInstance().put("user", account);
                            SPUtils.getInstance().put("pass", pwd);
                            if (token != null) {
                                SPUtils.getInstance().put("token", token);
                            }
                            // With a current gateway, its device list is cleared. Otherwise the
                            // saved main gateway ID is reset to the same empty default used when
                            // none is saved.
                            if (DataUtils.gateways.size() > 0 && DataUtils.getCurGateWay() != null) {
                                DataUtils.getCurGateWay().devices.clear();
                            } else {
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("mainGatewayID", "");
                                edit.commit();
                            }
                            // A zero delay just queues the message for the main thread.
                            handler.sendEmptyMessageDelayed(100, 0);

                            // The response carries the login token, so it is not logged
                            Log.i(TAG, "resposeString 100");
                        } else {
                            Log.i(TAG, "resposeString: xxx " + str);
                            handler.sendEmptyMessageDelayed(104, 0);
                        }
                    }

                    @Override
                    public void responseException(IOException ioException) {
                        // String.valueOf turns a null message into "null", so contains never
                        // throws. The match is on message text: "timeout" gives 101, an unresolved
                        // host gives 102, and a failed connection or anything else gives 104.
                        if (String.valueOf(ioException.getMessage()).contains("timeout")) {
                            handler.sendEmptyMessageDelayed(101, 0);
                        } else if (String.valueOf(ioException.getMessage()).contains("Unable to resolve host")) {
                            handler.sendEmptyMessageDelayed(102, 0);
                        } else if (String.valueOf(ioException.getMessage()).contains("Failed to connect")) {
                            handler.sendEmptyMessageDelayed(104, 0);
                        } else {
                            Log.i(TAG, "IOException 3 " + ioException.getMessage());
                            handler.sendEmptyMessageDelayed(104, 0);
                        }
                    }
                });
            }
        }).start();
    }
}
