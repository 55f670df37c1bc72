package com.zalvavel.smarthome;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the Host's play of Android (registered in robolectric.properties): Android hands a
 * started service the intent as it was when startService was called, while Robolectric keeps the
 * caller's object, which the caller may change and send again before the Host starts the service.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceIntents extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }
}
