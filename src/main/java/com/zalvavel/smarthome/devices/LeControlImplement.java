package com.zalvavel.smarthome.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quamera.wxapi.LifeMainApis;
import com.zalvavel.smarthome.model.LeConfigBean;
import com.zalvavel.smarthome.utils.GsonUtils;
import com.zalvavel.smarthome.utils.HttpManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Bluetooth LE set-up of the voice speaker (device type "3B"), driven by DevicesFragment.
 * The speaker is found by its bar code in its advertised name. It first gets the phone's Wi-Fi
 * (SSID, BSSID) and the gateway id, then the voice configuration made by the cloud server.
 * Messages to the speaker are text lines ending in '\n' ("WIFI|ssid|bssid|gatewayid" and
 * "VOICE|text"), written in packets of 20 bytes. The speaker answers each line by a notification:
 * "WIFI_OK", "VOICE_OK", or anything else for a failure.
 */
public class LeControlImplement implements LeControlPresenter {
    private static final String TAG = "LeControlImplement";

    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String CREATE_PATH = "server/CreateVoiceConfig";
    private static final String DOWNLOAD_PATH = "server/DownloadVoiceConfig";
    // What the speaker says once it is set up. The server fills in {barCode} and {barGate}.
    private static final String VOICE_TEMPLATE = "音箱{barCode}已连接网关{barGate}";

    private static final int PACKET_LENGTH = 20;
    private static final int PACKET_DELAY = 50;
    private static final int TIMEOUT = 30000;

    /**
     * 1 searching, 2 connecting, 3 connected. 5 before the first set-up and 6 after release():
     * DevicesFragment starts a set-up only in these two.
     */
    public static int currentState = 5;

    public static volatile LeControlImplement leControlImplement;

    private DevicesFragment fragment;
    private LeView leView;
    private String voiceId;
    private String gatewayId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String bssid; // set by checkCode
    private String voiceText; // from downloadVoiceConfig

    private LeControlImplement() {
    }

    public static LeControlImplement getInstance() {
        if (leControlImplement == null) {
            synchronized (LeControlImplement.class) {
                if (leControlImplement == null) {
                    leControlImplement = new LeControlImplement();
                }
            }
        }
        return leControlImplement;
    }

    public void setFragment(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    public void setLeView(LeView leView) {
        this.leView = leView;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    @Override
    public void checkPermission(String permission) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            checkBluetoothState();
        } else {
            // The answer comes to DevicesFragment.onRequestPermissionsResult (request code 2).
            fragment.requestPermissions(new String[]{permission}, 2);
        }
    }

    @Override
    public void checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            leView.tip("设备不支持蓝牙");
        } else if (!adapter.isEnabled()) {
            // The answer comes to DevicesFragment.onActivityResult (request code 1).
            fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        } else {
            post(17);
            startSearch();
        }
    }

    @Override
    public void startSearch() {
        currentState = 1;
        show("正在搜索音箱...");
        openTimer();
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        scanner.startScan(scanCallback);
    }

    @Override
    public void stopSearch() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    @Override
    public void connect(String address) {
        currentState = 2;
        show("正在连接音箱...");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        gatt = device.connectGatt(fragment.getContext(), false, gattCallback);
    }

    /**
     * Short data goes in one write, longer data in packets.
     */
    @Override
    public void writeData(byte[] bytes) {
        if (bytes == null || writeCharacteristic == null) {
            return;
        }
        if (bytes.length <= PACKET_LENGTH) {
            writePacket(bytes);
        } else {
            sendVoiceData(bytes, PACKET_LENGTH, PACKET_DELAY);
        }
    }

    /**
     * The set-up fails if it is not done within TIMEOUT.
     */
    @Override
    public void openTimer() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TIMEOUT);
    }

    @Override
    public void cancelTimer() {
        handler.removeCallbacks(timeout);
    }

    /**
     * Writes data in packets of length bytes, one every timer ms.
     */
    @Override
    public void subcontract(byte[] data, int length, int timer) {
        for (int start = 0, i = 0; start < data.length; start += length, i++) {
            final byte[] packet = Arrays.copyOfRange(data, start, Math.min(start + length, data.length));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    writePacket(packet);
                }
            }, (long) i * timer);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        stopSearch();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        fragment = null;
        leView = null;
        currentState = 6;
        leControlImplement = null;
    }

    @Override
    public void sendVoiceData(byte[] b, int length, int timeDelay) {
        subcontract(b, length, timeDelay);
    }

    @Override
    public byte[] getVoiceData() {
        if (voiceText == null) {
            return null;
        }
        return ("VOICE|" + voiceText + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Keeps the BSSID (as aa:bb:cc:dd:ee:ff) when it names an access point, else null.
     * 00:00:00:00:00:00 means no Wi-Fi, and 02:00:00:00:00:00 is what Android gives without the
     * location permission.
     */
    @Override
    public void checkCode(byte[] bssid) {
        this.bssid = null;
        if (bssid == null || bssid.length != 6
                || Arrays.equals(bssid, new byte[]{0, 0, 0, 0, 0, 0})
                || Arrays.equals(bssid, new byte[]{2, 0, 0, 0, 0, 0})) {
            return;
        }
        this.bssid = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                bssid[0], bssid[1], bssid[2], bssid[3], bssid[4], bssid[5]);
    }

    /**
     * Sends the phone's Wi-Fi and the gateway id. Runs on message 7, once the speaker is connected.
     */
    @Override
    public void sendConfig() {
        WifiManager wifiManager = (WifiManager) fragment.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String mac = info.getBSSID();
        byte[] bytes = new byte[mac == null ? 0 : 6];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
        }
        checkCode(bytes);
        if (bssid == null) {
            fail("请先连接WiFi");
            return;
        }
        String ssid = info.getSSID().replace("\"", "");
        writeData(("WIFI|" + ssid + "|" + bssid + "|" + gatewayId + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A GET to the cloud server, answered on OkHttp's thread.
     */
    private void get(HttpUrl url, Callback callback) {
        HttpManager.getInstance().getClient().newCall(new Request.Builder()
                .get()
                .header("secretKey", LifeMainApis.instanceLifeMainApis().apksToken)
                .url(url)
                .tag(this)
                .build()).enqueue(callback);
    }

    /**
     * Asks the server to make the speaker's voice configuration from template; the reply
     * (LeConfigBean) names the file, which is then downloaded.
     */
    @Override
    public void createVoiceConfig(String path, String template) {
        HttpUrl url = HttpUrl.parse(baseUrl() + path).newBuilder()
                .addQueryParameter("gatewayid", gatewayId)
                .addQueryParameter("barCode", voiceId)
                .addQueryParameter("template", template)
                .build();
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail("获取语音配置失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LeConfigBean bean = null;
                if (response.isSuccessful()) {
                    bean = GsonUtils.getInstance().getGson().fromJson(response.body().string(), LeConfigBean.class);
                }
                response.close();
                Log.d(TAG, "createVoiceConfig: " + bean);
                if (bean != null && "03".equals(bean.stat)) {
                    downloadVoiceConfig(bean.fileName);
                } else {
                    fail("获取语音配置失败");
                }
            }
        });
    }

    /**
     * Downloads the named voice configuration, then asks DevicesFragment to write it (message 9).
     */
    @Override
    public void downloadVoiceConfig(String name) {
        HttpUrl url = HttpUrl.parse(baseUrl() + DOWNLOAD_PATH).newBuilder()
                .addQueryParameter("fileName", name)
                .build();
        get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail("下载语音配置失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    voiceText = response.body().string();
                    show("正在发送语音配置...");
                    post(9);
                } else {
                    fail("下载语音配置失败");
                }
                response.close();
            }
        });
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            if (currentState == 1 && name != null && name.contains(voiceId)) {
                stopSearch();
                connect(result.getDevice().getAddress());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            fail("搜索音箱失败");
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                fail("音箱已断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                fail("不是语音音箱");
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            currentState = 3;
            show("正在发送网络配置...");
            post(7);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String reply = new String(characteristic.getValue(), StandardCharsets.UTF_8).trim();
            Log.d(TAG, "onCharacteristicChanged: " + reply);
            if (reply.equals("WIFI_OK")) {
                show("正在获取语音配置...");
                createVoiceConfig(CREATE_PATH, VOICE_TEMPLATE);
            } else if (reply.equals("VOICE_OK")) {
                cancelTimer();
                show("配置完成");
                if (leView != null) {
                    leView.pleaseUpdateName(voiceText);
                }
                if (fragment != null && fragment.deviceHandler != null) {
                    fragment.dismiss();
                }
            } else {
                fail("音箱配置失败");
            }
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopSearch();
            fail("连接音箱超时");
        }
    };

    private void writePacket(byte[] packet) {
        if (gatt != null) {
            writeCharacteristic.setValue(packet);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    private String baseUrl() {
        String base = LifeMainApis.instanceLifeMainApis().myBaseURL;
        return base != null ? base : LifeMainApis.baseURL;
    }

    private void show(String text) {
        if (leView != null) {
            leView.connectState(text);
        }
    }

    /**
     * Posts what to DevicesFragment's handler. Nothing is posted after release() or once the
     * fragment's view is gone.
     */
    private void post(int what) {
        if (fragment != null && fragment.deviceHandler != null) {
            fragment.deviceHandler.obtainMessage(what).sendToTarget();
        }
    }

    /**
     * Tells the view once. DevicesFragment answers error() by calling release() (message 8), so
     * the view is dropped here to keep later callbacks quiet. LoadingDialog calls it on cancel.
     */
    public void fail(String msg) {
        cancelTimer();
        LeView view = leView;
        leView = null;
        if (view != null) {
            view.error(msg);
        }
    }
}
