package com.calvizo.framework.lifecycle;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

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

    private Handler backgroundHandler;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The queue of the application's background thread, started on first use.
     */
    public synchronized Handler getRunnableQueue() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread(tag + "-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Runs the runnable on the main thread.
     */
    public void execute(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Runs the task: prepare and the work on the background thread, then complete with its state
     * on the main thread.
     */
    public void postTask(final TaskStateHandler task) {
        getRunnableQueue().post(new Runnable() {
            @Override
            public void run() {
                task.prepare();
                final int state = task.getState();
                execute(new Runnable() {
                    @Override
                    public void run() {
                        task.complete(state);
                    }
                });
            }
        });
    }
}
