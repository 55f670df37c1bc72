/*
 * DeviceInstructionImplement calls these from OkHttp threads, so the fragment posts their work to
 * its handler.
 */
package com.zalvavel.smarthome.devices;

import com.zalvavel.smarthome.model.DeviceInstructionBean;
import com.zalvavel.smarthome.model.DeviceInstructionImageBean;

public interface DeviceInstructionView {

    void loadData();
    //展示设备类型列表
    void showDeviceInstructionType(DeviceInstructionBean deviceInstructionBean);

    //发生了一些错误信息
    void error(String msg);

    //获取到说明书图片
    void showInstructionImage(DeviceInstructionImageBean deviceInstructionImageBean,String deviceName);

}
