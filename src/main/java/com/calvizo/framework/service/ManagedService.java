package com.calvizo.framework.service;

import android.app.Service;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.Lifecycle;
import com.calvizo.framework.lifecycle.ServiceManager;

/**
 * Base of the application's Android services: set up in onCreate, released in onDestroy, with
 * the application's services at hand.
 */
public abstract class ManagedService extends Service implements Lifecycle {

    protected final String tag = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per instance, so the set-up always runs here: a service such as
        // QueuedIntentService reports itself initialized from the start.
        initialize();
    }

    @Override
    public void onDestroy() {
        dispose();
        super.onDestroy();
    }

    public ServiceManager getServiceManager() {
        return ((BaseApplication) getApplication()).getServiceManager();
    }
}
