/*
 * Contract for fetching a device's renameable names and releasing resources.
 */
package com.zalvavel.smarthome.devices;

import com.quamera.wxapi.WXDevice;

public interface UpdateNamePresenter {

    void getCanUpdateNameList(WXDevice device);

    /**
     * 回收资源
     */
    void release();
}
