/*
 * Finds which scanner permissions, here only CAMERA, are still ungranted, so a caller can request
 * exactly those.
 */
package com.zalvavel.smarthome.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the permissions the scanner needs that are not granted yet.
 */
public class CheckPermissionUtils {

    //扫码需要的权限
    private static String[] permissions = new String[]{
            Manifest.permission.CAMERA
    };

    public static String[] checkPermission(Context context) {
        List<String> data = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                data.add(permission);
            }
        }
        // Gives an empty array when everything is granted, so a caller can test for length 0 and
        // skip the request.
        return data.toArray(new String[data.size()]);
    }
}
