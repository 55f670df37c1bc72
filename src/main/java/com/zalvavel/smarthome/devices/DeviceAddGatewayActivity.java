package com.zalvavel.smarthome.devices;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalvavel.smarthome.R;
import com.quamera.wxapi.ApiService;
import com.quamera.wxapi.DataUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Binds a gateway that the server says is not bound yet. ScanCodeActivity opens it with the
 * gateway's "barGate" (only while on WiFi: the phone is on the gateway's own WiFi). The user names
 * the gateway, and the request goes to ApiService as "bind_gateway"; the reply comes back to
 * mHandler as 120 (server answer) or 121 (failure).
 */
public class DeviceAddGatewayActivity extends AppCompatActivity {

    private String barGate;
    private EditText nameEdit;
    private ProgressDialog bindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_gateway);
        barGate = getIntent().getStringExtra("barGate");
        ((TextView) findViewById(R.id.gateway_code)).setText("网关: " + barGate);
        nameEdit = findViewById(R.id.gateway_name);
        nameEdit.setHint("请输入网关名称");
        TextView bind = findViewById(R.id.bind_gateway);
        bind.setText("绑定网关");
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindGateway();
            }
        });
    }

    /**
     * 绑定网关. ApiService looks the gateway up by the "mac" extra, the BSSID of the WiFi the phone
     * is on (the gateway's own), then binds it under the typed name.
     */
    private void bindGateway() {
        String name = nameEdit.getText().toString();
        if (StringUtils.isTrimEmpty(name)) {
            ToastUtils.showShort("请输入网关名称");
            return;
        }
        bindDialog = ProgressDialog.show(this, "", "正在绑定网关...");
        Intent intent = new Intent(this, ApiService.class);
        intent.setAction("bind_gateway");
        WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
        intent.putExtra("mac", wifi == null ? null : wifi.getBSSID());
        intent.putExtra("gatewayName", name);
        intent.putExtra("messenger", new Messenger(mHandler));
        startService(intent);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Answer of the bind request. "03" is success.
                case 120:
                    if (bindDialog != null) {
                        bindDialog.dismiss();
                    }
                    HashMap map = (HashMap) msg.obj;
                    if (map != null && "03".equals(map.get("stat"))) {
                        ToastUtils.showShort("绑定网关成功");
                        // 没有当前网关时，新绑定的网关成为当前网关 (stored as ScanCodeActivity stores it)
                        if (DataUtils.getCurGateWay() == null) {
                            getSharedPreferences("mainGatewayID", MODE_PRIVATE).edit().putString("mainGatewayID", barGate.toUpperCase()).commit();
                            DataUtils.setGatewayId(barGate);
                        }
                        Intent intent = new Intent(DeviceAddGatewayActivity.this, ApiService.class);
                        intent.setAction("get_gateway_list");
                        intent.putExtra("messenger", new Messenger(mHandler));
                        startService(intent);
                        finish();
                    } else {
                        ToastUtils.showShort(map == null ? "绑定网关失败" : "绑定网关失败," + map.get("stateMessage"));
                    }
                    break;
                // The MAC lookup failed, the bind request failed or the network failed.
                case 121:
                    if (bindDialog != null) {
                        bindDialog.dismiss();
                    }
                    IOException e = (IOException) msg.obj;
                    ToastUtils.showShort(e == null ? "绑定网关失败" : "绑定网关失败," + e.getMessage());
                    break;
            }
        }
    };
}
