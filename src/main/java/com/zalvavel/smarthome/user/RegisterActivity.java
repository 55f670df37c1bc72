/*
 * Serves both registration and password reset, with the mode chosen by the "type" intent extra.
 * None of the requests are made here. Each button builds an Intent for ApiService with an action
 * string, the entered fields, apksToken and a Messenger wrapping the handler, then starts the
 * service. The handler expects replies with msg.obj holding a response map or an IOException: 101
 * and 103 for the verification code, 104 and 105 for the password change, 106 for registration.
 * The shared time field drives a countdown on the code button through self-reposting 102 messages
 * and blocks new code requests until it reaches zero.
 */
package com.zalvavel.smarthome.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.LifeMainApis;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.HashMap;

public class RegisterActivity extends AutoLayoutActivity {
    EditText userEdit, codeEdit, passEdit;
    Button codeBtn, register;
    /**
     * Seconds left in the code-request cooldown; 0 means a new code may be requested.
     */
    int time = 0;
    TextView title;
    String type;
    /**
     * Created on the main thread, so replies sent through the Messenger update views there. Each
     * reply case re-enables the button that its request disabled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101: //获取验证码回调
                    HashMap<String, Object> hashMap = (HashMap) msg.obj;
                    // A null map re-enables the code button so the user can retry at once.
                    if (hashMap == null) {
                        codeBtn.setEnabled(true);
                        ToastUtils.showShort("请求错误");
                    } else if (hashMap.get("stat").equals("03")) {
                        // Starts the cooldown; the code button stays disabled until the countdown
                        // ends.
                        time = 60;
                        ToastUtils.showShort("验证码已发送!");
                        handler.sendEmptyMessageDelayed(102, 1000);
                    } else {
                        codeBtn.setEnabled(true);
                        ToastUtils.showShort(hashMap.get("message").toString());
                    }
                    break;
                // Trace: 101 sets time to 60 and schedules a tick one second later. Each tick
                // decrements and shows the count, from 59 down to 0, then reposts. The tick that
                // finds 0 restores the button, about 61 seconds after success.
                case 102: //定时发消息
                    if (time > 0) {
                        time--;
                        codeBtn.setText("重新获取(" + time + ")");
                        handler.sendEmptyMessageDelayed(102, 1000);
                    } else {
                        codeBtn.setEnabled(true);
                        codeBtn.setText("获取验证码");
                    }
                    break;
                case 103: //获取验证码网络错误回调
                    codeBtn.setEnabled(true);
                    // msg.obj may be null, in which case only the generic message is shown.
                    IOException e = (IOException) msg.obj;
                    if (e != null) {
                        ToastUtils.showShort("请求错误" + e.getMessage());
                    } else {
                        ToastUtils.showShort("请求错误");
                    }
                    break;
                case 104: //修改密码回调
                    register.setEnabled(true);
                    HashMap<String, Object> modifyResult = (HashMap) msg.obj;
                    if (modifyResult == null) {
                        ToastUtils.showShort("请求错误");
                    } else if (modifyResult.get("stat").equals("03")) {
                        ToastUtils.showShort("修改密码成功");
                        // On success the screen closes and returns to LoginActivity.
                        finish();
                    } else {
                        ToastUtils.showShort(modifyResult.get("message").toString());
                    }
                    break;
                case 105: //修改密码网络错误回调
                    register.setEnabled(true);
                    IOException err = (IOException) msg.obj;
                    if (err != null) {
                        ToastUtils.showShort("请求错误" + err.getMessage());
                    } else {
                        ToastUtils.showShort("请求错误");
                    }
                    break;
                case 106: // 注册回调
                    register.setEnabled(true);
                    HashMap<String, Object> registerResult = (HashMap) msg.obj;
                    if (registerResult == null) {
                        ToastUtils.showShort("请求错误");
                    } else if (registerResult.get("stat").equals("03")) {
                        ToastUtils.showShort("注册成功");
                        finish();
                    } else {
                        ToastUtils.showShort(registerResult.get("message").toString());
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage also run; the base version does nothing.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        title = findViewById(R.id.title);
        userEdit = findViewById(R.id.userEdit);
        codeEdit = findViewById(R.id.codeEdit);
        passEdit = findViewById(R.id.passEdit);
        codeBtn = findViewById(R.id.getCode);
        register = findViewById(R.id.register);

        // The activity must be started with this extra, because a switch on a null String throws
        // NullPointerException. A value other than the two cases leaves the main button without a
        // listener.
        type = getIntent().getStringExtra("type");
        switch (type) {
            case "register": //注册
                title.setText("注册");
                register.setText("注册");
                register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String user = userEdit.getText().toString();
                        // Only non-blank checks are made here; unlike the login screen, there is
                        // no phone-format or password-length check.
                        if (StringUtils.isTrimEmpty(user)) {
                            ToastUtils.showShort("手机号不能为空");
                            return;
                        }
                        final String code = codeEdit.getText().toString();
                        if (StringUtils.isTrimEmpty(code)) {
                            ToastUtils.showShort("验证码不能为空");
                            return;
                        }
                        final String pass = passEdit.getText().toString();
                        if (StringUtils.isTrimEmpty(pass)) {
                            ToastUtils.showShort("密码不能为空");
                            return;
                        }

                        // Disabled against repeat taps until the 106 reply re-enables it.
                        register.setEnabled(false);
                        Intent intent = new Intent(RegisterActivity.this, ApiService.class);
                        // The action string tells ApiService which request to make; the reply is
                        // expected as 106.
                        intent.setAction("modify_register");
                        intent.putExtra("user", user);
                        intent.putExtra("appkey", LifeMainApis.instanceLifeMainApis().apksToken);
                        intent.putExtra("pass", pass);
                        intent.putExtra("code", code);
                        // The Messenger lets the service reply into this activity's handler.
                        intent.putExtra("messenger", new Messenger(handler));
                        startService(intent);
                    }
                });
                break;
            case "modify": //修改密码
                title.setText("忘记密码");
                register.setText("修改密码");

                String user = SPUtils.getInstance().getString("user");
                // Pre-fills the saved account only when it is longer than five characters.
                if (user != null && user.length() > 5) {
                    userEdit.setText(user);
                }

                register.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String user = userEdit.getText().toString();
                        if (StringUtils.isTrimEmpty(user)) {
                            ToastUtils.showShort("手机号不能为空");
                            return;
                        }
                        final String code = codeEdit.getText().toString();
                        if (StringUtils.isTrimEmpty(code)) {
                            ToastUtils.showShort("验证码不能为空");
                            return;
                        }
                        final String pass = passEdit.getText().toString();
                        if (StringUtils.isTrimEmpty(pass)) {
                            ToastUtils.showShort("密码不能为空");
                            return;
                        }

                        register.setEnabled(false);
                        Intent intent = new Intent(RegisterActivity.this, ApiService.class);
                        // This action's replies are expected as 104 on a result or 105 on a
                        // network error.
                        intent.setAction("modify_password");
                        intent.putExtra("user", user);
                        intent.putExtra("appkey", LifeMainApis.instanceLifeMainApis().apksToken);
                        intent.putExtra("pass", pass);
                        intent.putExtra("code", code);
                        intent.putExtra("messenger", new Messenger(handler));
                        startService(intent);
                    }
                });
                break;
        }

        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String user = userEdit.getText().toString();
                if (StringUtils.isTrimEmpty(user)) {
                    ToastUtils.showShort("手机号不能为空");
                    return;
                }
                // While the countdown runs, taps only show a toast and send no request.
                if (time > 0) {
                    ToastUtils.showShort("发送冷却中");
                    return;
                }
                // Re-enabled by a 101 failure, a 103 error, or the end of the countdown.
                codeBtn.setEnabled(false);

                Intent intent = new Intent(RegisterActivity.this, ApiService.class);
                intent.setAction("modify_code");
                intent.putExtra("user", user);
                intent.putExtra("appkey", LifeMainApis.instanceLifeMainApis().apksToken);
                intent.putExtra("messenger", new Messenger(handler));
                startService(intent);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops pending countdown ticks and queued replies before leaving, so none are
                // handled after finish.
                handler.removeCallbacksAndMessages(null);
                finish();
            }
        });
    }
}
