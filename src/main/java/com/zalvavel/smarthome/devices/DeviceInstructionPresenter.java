/*
 * Requests a view makes of its presenter: type list, instruction images, release.
 */
package com.zalvavel.smarthome.devices;

public interface DeviceInstructionPresenter {


    //获取部分说明书
    void getSomeInstruction();
    //获取说明书图片
    void getInstructionImage(String deviceType,String deviceName);
    //释放对象
    void release();
}
