package com.zalvavel.smarthome.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class Utils {

    /**
     * 字符串转整数; text that is not a whole number gives 0.
     */
    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 获取当前连接的WiFi名称. The name is returned as WifiInfo gives it, inside double quotes,
     * because DeviceGatewayFragment puts it into its JSON without adding quotes of its own.
     * Returns null when no Wi-Fi network is known.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getSSID().equals("<unknown ssid>")) {
            return null;
        }
        return info.getSSID();
    }
}
