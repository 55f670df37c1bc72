/*
 * Holds login and gateway state in static fields shared by the whole app. The two save methods
 * read the "data" list of a parsed response map: some entries become Gateway objects in gateways,
 * and others become WXDevice objects in Infeareds. Gateway ids are stored upper-cased so that
 * mainGatewayID, set by setGatewayId or by the first gateway from a login, can be matched in
 * getCurGateWay.
 */
package com.quamera.wxapi;

import android.content.Context;
import android.os.Environment;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataUtils {

    /**
     * Upper-cased id of the selected gateway, or null when none is selected.
     */
    public static String mainGatewayID;
    public static String token;
    public static String user;
    public static String pass;
    /**
     * Cleared and refilled by each successful save call, so it holds only the latest response's
     * gateways.
     */
    public static List<Gateway> gateways = new ArrayList<>();
    /**
     * Keyed by upper-cased gatewayid; put replaces an entry with the same key, and the shown code
     * never removes entries.
     */
    public static HashMap<String, WXDevice> Infeareds = new HashMap<>();

    public DataUtils() {
    }

    /**
     * 保存接口返回的登录信息
     *
     * @param infos
     */
    public static void saveLoginInfos(HashMap<String, Object> infos) {
        if (infos == null)
            return;
        Object tk = infos.get("token");
        // A missing token is stored as an empty string, not null.
        setToken(tk != null ? tk.toString() : "");
        // Cleared before "data" is checked, so a response without a data list leaves no gateways.
        gateways.clear();
        Object data = infos.get("data");
        if (data != null && data instanceof List) {
            List infoList = (List) data;
            for (int i = 0; i < infoList.size(); i++) {
                // Each element must be a JSON object, which Gson parses into a LinkedTreeMap; any
                // other element throws ClassCastException.
                LinkedTreeMap info = (LinkedTreeMap) infoList.get(i);
                Object type = info.get("type");
                // A missing type or any type whose text contains "37" gives a gateway: "37"
                // matches, and a Gson number 37 read as 37.0 also matches through its text "37.0".
                if (type == null || type.toString().contains("37")) {
                    Gateway gt = new Gateway();
                    // gatewayid, gatewayName and role must be present, or toString throws
                    // NullPointerException; barGate is optional.
                    gt.setGatewayid(info.get("gatewayid").toString().toUpperCase());
                    gt.setGatewayName(info.get("gatewayName").toString());
                    if (info.get("barGate") != null)
                        gt.setBarGate(info.get("barGate").toString().toUpperCase());
                    gt.setRole(info.get("role").toString());
                    gt.setType(type == null ? null : type.toString());
                    gateways.add(gt);
                    // Only a gateway seen while nothing is selected becomes the main one, so an
                    // earlier selection is kept even if this list no longer holds it.
                    if (mainGatewayID == null)
                        mainGatewayID = gt.getGatewayid().toUpperCase();
                } else if (type.equals("40")) {
                    WXDevice device = new WXDevice();
                    device.setDeviceName(info.get("gatewayName").toString());
                    // Here barGate is required.
                    device.setBarCode(info.get("barGate").toString().toUpperCase());
                    device.setDeviceType("40");
                    device.setDeviceImage("infeared_image");
                    Infeareds.put(info.get("gatewayid").toString().toUpperCase(), device);
                }
            }
        }
    }

    /**
     * 保存接口返回的网关列表信息
     *
     * @param infos
     */
    public static void saveGatewayListInfos(HashMap<String, Object> infos) {
        // The method does anything only when stat is exactly the String "03"; otherwise the
        // current gateways stay unchanged.
        if (infos == null || !"03".equals(infos.get("stat")))
            return;

        gateways.clear();

        Object data = infos.get("data");
        if (data == null || !(data instanceof List))
            return;
        List infoList = (List) data;
        for (int i = 0; i < infoList.size(); i++) {
            LinkedTreeMap info = (LinkedTreeMap) infoList.get(i);
            Object type = info.get("type");
            // Unlike saveLoginInfos, the type is not copied and mainGatewayID is left untouched.
            if (type == null || type.toString().contains("37")) {
                Gateway gt = new Gateway();
                if (info.get("barGate") != null)
                    gt.setBarGate(info.get("barGate").toString().toUpperCase());
                gt.setGatewayid(info.get("gatewayid").toString().toUpperCase());
                gt.setGatewayName(info.get("gatewayName").toString());
                gt.setRole(info.get("role").toString());
                gateways.add(gt);
            } else if (type.equals("40")) {
                WXDevice device = new WXDevice();
                device.setDeviceName(info.get("gatewayName").toString());
                device.setBarCode(info.get("barGate").toString().toUpperCase());
                device.setDeviceType("40");
                device.setDeviceImage("infeared_image");
                Infeareds.put(info.get("gatewayid").toString().toUpperCase(), device);
            }
        }
    }

    public static void setUser(String user) {
        DataUtils.user = user;
    }

    public static void setPass(String pass) {
        DataUtils.pass = pass;
    }

    public static void setToken(String token) {
        DataUtils.token = token;
    }

    public static void setGatewayId(String gatewayId) {
        // Null or empty input clears the selection; other input is upper-cased to match the stored
        // ids.
        mainGatewayID = gatewayId != null && gatewayId.length()>0 ? gatewayId.toUpperCase() : null;
    }

    /**
     * return gatewayid is uppercase
     *
     * @return
     */
    public static Gateway getCurGateWay() {
        Gateway gt = null;
        for (Gateway gateway : gateways) {
            // The first gateway whose upper-cased id equals mainGatewayID wins; with no selection,
            // the result is null.
            if (mainGatewayID != null && gateway.getGatewayid().toUpperCase().equals(mainGatewayID)) {
                gt = gateway;
                break;
            }
        }
        return gt;
    }

    // 获取缓存目录路径
    public static String getCachePath(Context context) {
        // The internal cache is used only when external storage is both unmounted and removable;
        // otherwise the path of the external cache directory is returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) { // 判断是否存在SD卡
            return context.getCacheDir().getPath();
        } else {
            return context.getExternalCacheDir().getPath(); // 获取外部缓存目录
        }
    }
}
