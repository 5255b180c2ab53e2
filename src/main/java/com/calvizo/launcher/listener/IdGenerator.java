package com.calvizo.launcher.listener;

import android.content.Context;

import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.launcher.accessibility.AccessibilityController;
import com.calvizo.framework.prefs.PrefsStore;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.provider.LauncherProvider;

/**
 * The launcher's app-wide state, set up in the main process only.
 */
public final class IdGenerator {

    private static IdGenerator instance;

    private final Context context;

    private ServiceManager services;

    private IdGenerator(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config.screen.set(this.context.getResources().getDisplayMetrics());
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

    /**
     * The default grid: 5 rows of 4 columns, a hotseat of 5 cells, folders of 4 by 4.
     */
    private final LauncherConfig config = new LauncherConfig(5, 4, 5, 4, 4);

    public LauncherConfig getConfig() {
        return config;
    }

    private final AccessibilityController accessibilityController = new AccessibilityController();

    public AccessibilityController getAccessibilityController() {
        return accessibilityController;
    }

    /**
     * Ids for rows the launcher writes itself, taken from the same counter as nextId.
     */
    public interface Sequence {
        long next();
    }

    private static final Sequence sequence = new Sequence() {
        @Override
        public long next() {
            return getInstance().nextId();
        }
    };

    public static Sequence getSequence() {
        return sequence;
    }

    private static LauncherProvider provider;

    // the largest id handed out or stored, -1 until read from the provider
    private long maxId = -1;

    private IconConfig iconConfig;

    /**
     * Called by the provider when it is created, which may come before init.
     */
    public static synchronized void register(LauncherProvider launcherProvider) {
        provider = launcherProvider;
        if (instance != null) {
            instance.resetMaxId();
        }
    }

    /**
     * The preferences file of the launcher's settings.
     */
    public static String getPrefsName() {
        return PrefsStore.PREFS_NAME;
    }

    /**
     * A new row id, above every id stored in the launcher provider.
     */
    public long nextId() {
        synchronized (IdGenerator.class) {
            if (maxId < 0) {
                maxId = provider != null ? Math.max(provider.getMaxId(), 0) : 0;
            }
            return ++maxId;
        }
    }

    /**
     * Rows were written by another process: the next id is read again from the provider.
     */
    public void notifyLauncher() {
        resetMaxId();
    }

    /**
     * The current space changed or lost items: ids are read again from the provider before the
     * workspace is bound anew.
     */
    public void reset() {
        resetMaxId();
    }

    private void resetMaxId() {
        synchronized (IdGenerator.class) {
            maxId = -1;
        }
    }

    public synchronized IconConfig getIconConfig() {
        if (iconConfig == null) {
            iconConfig = new IconConfig(context);
        }
        return iconConfig;
    }

    public void release() {
        synchronized (IdGenerator.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
