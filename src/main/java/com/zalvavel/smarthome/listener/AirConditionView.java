/*
 * Callbacks a screen implements to receive air-conditioner control results: power, mode, sweep,
 * temperature, failures, tips, loading prompts and initial power state.
 */
package com.zalvavel.smarthome.listener;

public interface AirConditionView {

    void closeSuccess();

    void openSuccess();

    void controlFailed(String msg, int what);

    void tip(String msg);

    void updateTemperature();

    void updateSweepSuccess(int sweep);

    void updateModeSuccess(int mode);

    void showLoad(String tip);

    void getInitStatusIsClose(int temperature);

    void getInitStatusIsOpen(int temperature);
}
