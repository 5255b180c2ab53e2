package com.calvizo.launcher;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test shadow, set for every test in robolectric.properties: Google's advertising-ID service can't
 * be bound, as on a device without Play services. Robolectric's own shadow reports that bind as made
 * and never hands a binder, so the Facebook SDK's install ping that LauncherApp starts at each boot
 * would wait for it for ever, holding one AsyncTask thread per test until the pool is spent and the
 * vault's loads never run.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class AdIdServiceShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if ("com.google.android.gms.ads.identifier.service.START".equals(intent.getAction())) {
            return false;
        }
        return super.bindService(intent, connection, flags);
    }
}
