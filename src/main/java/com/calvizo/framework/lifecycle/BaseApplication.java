package com.calvizo.framework.lifecycle;

import android.app.Application;
import android.content.Context;

/**
 * Application base: decides the main process, owns the service registry and runs
 * initialize() on create, dispose() on terminate.
 */
public abstract class BaseApplication extends Application {

    protected final String tag = getClass().getSimpleName();

    protected boolean isMainProcess;

    protected ServiceManager services;

    @Override
    public void onCreate() {
        super.onCreate();
        isMainProcess = isNewManagerEnabled(this);
        services = new ServiceManager(this);
        initialize();
    }

    @Override
    public void onTerminate() {
        dispose();
        super.onTerminate();
    }

    public void initialize() {
    }

    public void dispose() {
    }

    /**
     * Whether this is the application's main process.
     */
    protected boolean isNewManagerEnabled(Context context) {
        return true;
    }

    public ServiceManager getServiceManager() {
        return services;
    }
}
