package com.calvizo.launcher.listener;

import android.content.Context;

import com.calvizo.framework.lifecycle.ServiceManager;

/**
 * The launcher's app-wide state, set up in the main process only.
 */
public final class IdGenerator {

    private static IdGenerator instance;

    private final Context context;

    private ServiceManager services;

    private IdGenerator(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new IdGenerator(context);
        }
    }

    /**
     * The instance, or null outside the main process and before init.
     */
    public static synchronized IdGenerator getInstance() {
        return instance;
    }

    public static synchronized void setServices(ServiceManager services) {
        instance.services = services;
    }

    public void release() {
        synchronized (IdGenerator.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
