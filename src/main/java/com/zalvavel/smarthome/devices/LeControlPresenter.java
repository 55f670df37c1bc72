package com.zalvavel.smarthome.devices;

/**
 * LeControl的Presenter
 * 定义与硬件交互的一系列规则方法
 */

public interface LeControlPresenter {

    /**
     *检查当前状态
     */
    void checkBluetoothState();

    /**
     * 权限请求->通过后查找设备
     * @param permission 要请求的权限
     */
    void checkPermission(String permission);

    /**
     * 扫描设备
     */
    void startSearch();

    /**
     * 停止扫描
     */
    void stopSearch();

    /**
     * 连接远端设备
     */
    void connect(String address);

    /**
     * 写入数据(短文本，APP内部操作)
     * @param bytes data
     */
    void writeData(byte[] bytes);

    /**
     * 启动检查设备状态定时器
     */
    void openTimer();

    /**
     * 停止设备状态定时器
     */
    void cancelTimer();

    /**
     * 分包（可以用于语音指令等长文本）
     * @param data data
     */
    void subcontract(byte[] data,int length,int timer);

    /**
     * 销毁资源
     */
    void release();

    /**
     * 发送语音指令
     * @param b 指令构成的字节数组
     */
    void sendVoiceData(byte[] b, int length, int timeDelay);

    /**
     * 获取播放文本的音频数据
     */
    byte[] getVoiceData();

    /**
     * 验证wifi的bssid
     */
    void checkCode(byte[] bssid);

    /**
     * 发送已收到的wifi加密信息
     */
    void sendConfig();

    /**
     * 创建本地语言指令(硬件端)
     */
    void createVoiceConfig(String path,String template);

    /**
     * 下载已有的语言指令
     */
    void downloadVoiceConfig(String name);
}
