package com.quamera.wxapi;

/**
 * One loop of a WXDevice, filled by updateLoopData. For type 40 devices, loopImage holds
 * controllerType, and the name and number come from the controller fields.
 */
public class WXLoop {

    private String loopNumber;          //回路编号
    private String loopName;            //控制回路名称
    private String loopImage;           //控制回路图标

    public String getLoopNumber() {
        return loopNumber;
    }

    public void setLoopNumber(String loopNumber) {
        this.loopNumber = loopNumber;
    }

    public String getLoopImage() {
        return loopImage;
    }

    public void setLoopImage(String loopImage) {
        this.loopImage = loopImage;
    }

    public String getLoopName() {
        return loopName;
    }

    public void setLoopName(String loopName) {
        this.loopName = loopName;
    }

    @Override
    public String toString() {
        return "WXLoop{" +
                "loopNumber='" + loopNumber + '\'' +
                ", loopName='" + loopName + '\'' +
                ", loopImage='" + loopImage + '\'' +
                '}';
    }
}
