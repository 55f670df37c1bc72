package com.zalvavel.smarthome.listener;

public interface AirConditionPresenter {

    /**
     * Mode, temperature, sweep and ban are always passed together with the barcode.
     */
    void updateStatus(int mode,int temperature,int sweep,String barcode, int ban);

    void getStatus(String barCode);

    void action(String type, String barcode, int state);

    void release();
}
