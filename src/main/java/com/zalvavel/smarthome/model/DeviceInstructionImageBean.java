/*
 * Holds the instruction images for one device type: a status and message plus one entry per image
 * with its sort, URL, wide and high, all kept as strings. Both classes are Serializable so the
 * whole object can be passed in serialized form.
 */
package com.zalvavel.smarthome.model;

import java.io.Serializable;
import java.util.List;

public class DeviceInstructionImageBean implements Serializable {

    public String stat;
    public String stateMessage;
    public String deviceType;
    public List<InstructionsDataBean> InstructionsData;

    @Override
    public String toString() {
        // InstructionsData.toString() is called explicitly, so unlike the other fields a null list
        // makes this throw NullPointerException instead of printing null.
        return "DeviceInstructionImageBean{" +
                "stat='" + stat + '\'' +
                ", stateMessage='" + stateMessage + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", InstructionsData=" + InstructionsData.toString() +
                '}';
    }

    /**
     * Must also be Serializable, because serializing the outer object writes every list entry and
     * a non-serializable one fails with NotSerializableException.
     */
    public static class InstructionsDataBean implements Serializable {

        public String sort;
        public String instructionsUrl;
        public String wide;
        public String high;

        @Override
        public String toString() {
            return "InstructionsDataBean{" +
                    "sort='" + sort + '\'' +
                    ", instructionsUrl='" + instructionsUrl + '\'' +
                    ", wide='" + wide + '\'' +
                    ", high='" + high + '\'' +
                    '}';
        }
    }
}
