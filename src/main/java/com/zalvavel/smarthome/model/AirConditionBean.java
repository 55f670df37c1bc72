/*
 * Plain holder for an air-conditioner response: status, message, gateway id, barcode and an
 * untyped data list.
 */
package com.zalvavel.smarthome.model;

import java.util.List;

public class AirConditionBean {

    public String stat;
    public String stateMessage;
    public String gatewayid;
    public String barCode;
    public List<Object> data;
}
