/*
 * Gives each service a context and an initialized flag that initialize sets and dispose clears;
 * ServiceManager reads isInitialized before initializing or disposing a service, so overrides call
 * super.
 */
package com.calvizo.framework.lifecycle;

import android.content.Context;

/**
 * Base of the application's services: holds the context and the initialized state.
 */
public abstract class BaseService implements Lifecycle {

    protected final String tag = getClass().getSimpleName();

    protected Context context;

    /**
     * Volatile, so a change made on one thread is seen by isInitialized on another.
     */
    private volatile boolean initialized;

    public BaseService(Context context) {
        this.context = context;
    }

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public void dispose() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
