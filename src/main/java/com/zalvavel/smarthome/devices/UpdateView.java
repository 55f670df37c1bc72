package com.zalvavel.smarthome.devices;

import com.zalvavel.smarthome.model.UpdateNameBean;
import com.quamera.wxapi.WXDevice;

public interface UpdateView {

    /**
     * successful return data
     * @param data data
     */
    void getUpdateListSuccess(WXDevice device,UpdateNameBean data);

    /**
     * something error
     */
    void getUpdateListFailed();
}
