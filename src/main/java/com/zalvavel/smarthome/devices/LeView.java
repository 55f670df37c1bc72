package com.zalvavel.smarthome.devices;

/**
 * LeControl的view
 * <p>
 * view把一些命令指令返回到内容；
 * 如吐丝、连接状态改变，连接后进行写入操作;
 */

public interface LeView {

    /**
     * 连接状态改变
     * 由LeControl执行
     */
    void connectState(String state);

    /**
     * 连接成功后进行写入操作
     *
     * @param successString 写入数据
     */
    void pleaseUpdateName(String successString);

    /**
     *提示
     */
    void tip(String tip);

    /**
     * 报错
     */
    void error(String msg);

}
