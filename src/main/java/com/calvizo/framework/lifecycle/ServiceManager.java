package com.calvizo.framework.lifecycle;

import android.content.Context;

/**
 * The registry of the application's services.
 */
public final class ServiceManager {

    private final Context context;

    public ServiceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return context;
    }
}
