package com.zalvavel.smarthome.utils;

import com.google.gson.Gson;

/**
 * Holds the one Gson instance shared by the presenters that parse server replies.
 */
public class GsonUtils {
    private static volatile GsonUtils gsonUtils;

    private Gson gson;

    private GsonUtils() {
        gson = new Gson();
    }

    public static GsonUtils getInstance() {
        if (gsonUtils == null) {
            synchronized (GsonUtils.class) {
                if (gsonUtils == null) {
                    gsonUtils = new GsonUtils();
                }
            }
        }
        return gsonUtils;
    }

    public Gson getGson() {
        return gson;
    }
}
