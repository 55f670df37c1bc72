package com.zalvavel.smarthome.listener;

public interface AirConditionView {

    void closeSuccess();

    void openSuccess();

    void controlFailed(String url, int type);

    void tip(String msg);

    void updateTemperature();

    /**
     * updateTemperature gets no value, unlike the sweep and mode callbacks.
     */
    void updateSweepSuccess(int msgArg1);

    void updateModeSuccess(int msgArg1);

    void showLoad(String s);

    void getInitStatusIsClose(int i);

    void getInitStatusIsOpen(int i);
}
