package com.zalvavel.smarthome.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient shared by the presenters (https 客户端). The client is built by
 * getInstance(), so call getInstance() before the static getClient().
 */
public class HttpManager {
    private static volatile HttpManager httpManager;

    private static OkHttpClient client;

    private HttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static HttpManager getInstance() {
        if (httpManager == null) {
            synchronized (HttpManager.class) {
                if (httpManager == null) {
                    httpManager = new HttpManager();
                }
            }
        }
        return httpManager;
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
