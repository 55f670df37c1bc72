package com.zalvavel.smarthome.utils;

import android.util.Log;

/**
 * 日志工具: all debug logging of the app goes through here.
 */
public class LoggerUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
