package com.quamera.wxapi;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Device built from untyped JSON. loopData holds its loops and is rebuilt by updateLoopData.
 */
public class WXDevice {

    private String roomId;
    private String barCode;
    private String deviceName;
    private String deviceType;
    private String deviceImage;

    public List<WXLoop> loopData = new ArrayList<>();

    //更新回路的信息
    @SuppressWarnings("unchecked")
    public void updateLoopData(Object object) {
        // Anything but a List leaves loopData unchanged. An empty List empties it.
        if (object != null && object instanceof List) {
            loopData.clear();
            for (Object item : (List<Object>) object) {
                // Items that are not maps are skipped, so loopData can end up shorter than the
                // input list.
                if (item != null && item instanceof LinkedTreeMap) {
                    WXLoop loop = new WXLoop();
                    //类型 40 的设备使用控制器字段
                    if (getDeviceType().equals("40")) {
                        // Each key used must be present and non-null, or toString throws with
                        // loopData already cleared and only partly filled. Gson numbers arrive as
                        // Double, so 3 becomes "3.0".
                        loop.setLoopImage(((LinkedTreeMap) item).get("controllerType").toString());
                        loop.setLoopName(((LinkedTreeMap) item).get("controllerName").toString());
                        loop.setLoopNumber(((LinkedTreeMap) item).get("controllerNumber").toString());
                    } else {
                        loop.setLoopImage(((LinkedTreeMap) item).get("loopImage").toString());
                        loop.setLoopName(((LinkedTreeMap) item).get("loopName").toString());
                        loop.setLoopNumber(((LinkedTreeMap) item).get("loopNumber").toString());
                    }
                    loopData.add(loop);
                } else {
                    Log.i("updateLoopData", "updateLoopData 03 " + item);
                }
            }
        } else {
            Log.i("updateLoopData", "updateLoopData 01" + object);
        }
    }


    /* getter and setter */
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceImage() {
        return deviceImage;
    }

    public void setDeviceImage(String deviceImage) {
        this.deviceImage = deviceImage;
    }

    @Override
    public String toString() {
        return "WXDevice{" +
                "roomId='" + roomId + '\'' +
                ", barCode='" + barCode + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceImage='" + deviceImage + '\'' +
                ", loopData=" + loopData.toString() +
                '}';
    }
}
