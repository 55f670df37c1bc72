/*
 * Holds a device-instruction list response: a status and message plus one entry per device with
 * its type, name and a URL. Both classes print themselves through toString, and the outer one
 * prints the nested entries too.
 */
package com.zalvavel.smarthome.model;

import java.util.List;

/**
 * 设备说明集合
 */

public class DeviceInstructionBean {

    public String stat;
    public String stateMessage;
    public List<ShrinkDataBean> ShrinkData;

    @Override
    public String toString() {
        // The list is concatenated directly, so each entry prints through ShrinkDataBean.toString
        // and a null list prints as null.
        return "DeviceInstructionBean{" +
                "stat='" + stat + '\'' +
                ", stateMessage='" + stateMessage + '\'' +
                ", ShrinkData=" + ShrinkData +
                '}';
    }

    public static class ShrinkDataBean {

        public String deviceType;
        public String deviceName;
        public String shrinkUrl;

        @Override
        public String toString() {
            // Each value is wrapped in single quotes, so a null field prints as 'null'.
            return "ShrinkDataBean{" +
                    "deviceType='" + deviceType + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", shrinkUrl='" + shrinkUrl + '\'' +
                    '}';
        }
    }
}
