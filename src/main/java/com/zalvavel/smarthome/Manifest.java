/*
 * Declares the app's custom push-message permission name as a constant.
 */
package com.zalvavel.smarthome;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义权限
         */
        public static final String JPUSH_MESSAGE = "com.zalvavel.smarthome.permission.JPUSH_MESSAGE";
    }
}
