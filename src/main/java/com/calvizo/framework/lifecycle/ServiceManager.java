package com.calvizo.framework.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * The registry of the application's services: creates each service by its id on first use,
 * initializes it, and disposes them all again.
 */
public final class ServiceManager implements Lifecycle {

    private final Context context;

    private final SparseArray<Object> services = new SparseArray<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean initialized;

    public ServiceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the service with the given id, or null for an unknown id.
     */
    private Object createService(int id) {
        switch (id) {
            default:
                return null;
        }
    }

    public Object getService(int id) {
        synchronized (services) {
            Object service = services.get(id);
            if (service == null) {
                service = createService(id);
                if (service == null) {
                    return null;
                }
                services.put(id, service);
                if (service instanceof Lifecycle && !((Lifecycle) service).isInitialized()) {
                    ((Lifecycle) service).initialize();
                }
            }
            return service;
        }
    }

    public Object getManager(int id) {
        return getService(id);
    }

    public Context getAppContext() {
        return context;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public void dispose() {
        synchronized (services) {
            for (int i = services.size() - 1; i >= 0; i--) {
                Object service = services.valueAt(i);
                if (service instanceof Lifecycle && ((Lifecycle) service).isInitialized()) {
                    ((Lifecycle) service).dispose();
                }
            }
            services.clear();
        }
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
