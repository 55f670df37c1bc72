/*
 * Plain holder for one gateway's fields, filled by DataUtils from a response entry, plus a map of
 * devices keyed by string.
 */
package com.quamera.wxapi;

import java.util.HashMap;

public class Gateway {
    private String gatewayid;
    private String gatewayName;
    private String type;
    private String role;
    private String dataTime;
    private String status;
    private String barGate;
    private String userMobi;
    /**
     * Public and mutable, with no accessor; callers add and read entries directly.
     */
    public HashMap<String,WXDevice> devices = new HashMap<>();

    public Gateway() {
    }

    public String getGatewayid() {
        return gatewayid;
    }

    public void setGatewayid(String gatewayid) {
        this.gatewayid = gatewayid;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public void setStatus(String status) {this.status = status;}

    public String getStatus(){return status;}

    public String getBarGate() {
        // Returns "" instead of null, so callers can use the value without a null check even when
        // the response had no barGate.
        return barGate == null ? "" : barGate;
    }

    public void setBarGate(String barGate) {
        this.barGate = barGate;
    }

    public void setUserMobi(String userMobi) {
        this.userMobi = userMobi;
    }

    public String getUserMobi(){return userMobi;}

    @Override
    public String toString() {
        // Leaves out status, barGate, userMobi and devices.
        return "Gateway{" +
                "gatewayid='" + gatewayid + '\'' +
                ", gatewayName='" + gatewayName + '\'' +
                ", type='" + type + '\'' +
                ", role='" + role + '\'' +
                ", dataTime='" + dataTime + '\'' +
                '}';
    }

}
