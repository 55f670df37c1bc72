package com.zalvavel.smarthome.listener;

public interface AirConditionPresenter {

    /**
     * Mode, sweep, temperature and which are always passed together with the barcode.
     */
    void updateStatus(int mode,int sweep,int temperature,String barCode, int which);

    void getStatus(String barCode);

    void action(String barCode, String actionmark, int which);

    void release();
}
