package com.calvizo.framework.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Base of the started services that work through their intents: work can be posted to the main
 * thread and handed to a worker thread of its own. They are not bound.
 */
public abstract class BaseIntentService extends ManagedService {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the runnable on the main thread.
     */
    protected void post(Runnable runnable) {
        handler.post(runnable);
    }

    protected Worker getWorker() {
        return new Worker(tag);
    }

    /**
     * Starts a runnable on a thread of its own.
     */
    public static final class Worker {

        private final String name;

        Worker(String name) {
            this.name = name;
        }

        public void start(Runnable runnable) {
            new Thread(runnable, name + "-worker").start();
        }
    }
}
