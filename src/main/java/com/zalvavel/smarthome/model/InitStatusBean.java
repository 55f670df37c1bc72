/*
 * Holds the response used to initialise switch states: status, message, barcode, gateway id and a
 * list of loopNumber and loopstar pairs.
 */
package com.zalvavel.smarthome.model;

import java.util.List;

/**
 * 初始化开关数据得到的实体类
 */

public class InitStatusBean {

    public String stat;
    public String stateMessage;
    public String barCode;
    public String gatewayid;
    public List<DataBean> data;

    public static class DataBean {

        public String loopNumber;
        public String loopstar;
    }
}
