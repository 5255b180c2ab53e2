package com.calvizo.framework.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.calvizo.framework.accessibility.AccessibilityMonitor;
import com.calvizo.framework.analytics.LauncherReportClient;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.framework.prefs.PrefsStore;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util2.HashProvider;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;

/**
 * The registry of the application's services: creates each service by its id on first use,
 * initializes it, and disposes them all again.
 */
public final class ServiceManager implements Lifecycle {

    private final Context context;

    private final SparseArray<Object> services = new SparseArray<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean initialized;

    private PrefsStore prefsStore;

    public ServiceManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the service with the given id, or null for an unknown id.
     */
    private Object createService(int id) {
        switch (id) {
            case 2:
                return new UserManager2(context);
            case 10:
                // one message service for the callers that hold it as a MessageManager and those
                // that hold it as an AsyncMessageManager
                return new AsyncMessageManager(context, ThreadPools.getCachedPool());
            case 3:
                return new AppDataSource(context, this);
            case 15:
                return new FingerprintController(context);
            case 1:
                return new HashProvider(context);
            case 4:
                return new AccessibilityMonitor(context);
            case 7:
                return new LauncherReportClient(context);
            case 11:
                return new PrivacyManager(context, this);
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

    /**
     * The application's preferences ("global_prefs", held by the PrefsStore). The launcher once
     * kept two stores and callers still pass which one they mean; they are one store now, so the
     * flag picks nothing and every getter here reads and writes the same values.
     */
    public SharedPreferences getPreferences(boolean global) {
        synchronized (services) {
            if (prefsStore == null) {
                prefsStore = new PrefsStore(context);
            }
            if (!prefsStore.isInitialized()) {
                prefsStore.initialize();
            }
            return prefsStore.getPreferences();
        }
    }

    public SharedPreferences getPrefs(boolean global) {
        return getPreferences(global);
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
            if (prefsStore != null && prefsStore.isInitialized()) {
                prefsStore.dispose();
            }
        }
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
