/*
 * Holds two process-wide executors, each created lazily on first use: an unbounded cached pool and
 * a scheduled pool of five core threads. Helper methods submit work to them and skip null
 * runnables. scheduleTask uses a caller-supplied executor instead and stores the resulting future
 * in the task.
 */
package com.calvizo.launcher.util;

import com.calvizo.launcher.account.task.BackgroundTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread Pool
 *
 */
public class ThreadPools {

    /**
     * volatile lets the double-checked locking below publish a fully built pool to every thread.
     */
    private static volatile ExecutorService cachedPool;
    private static volatile ScheduledExecutorService scheduledPool;

    public static ExecutorService getCachedPool() {
        ExecutorService service = cachedPool;
        if (service == null) {
            // The second read under the lock stops two racing threads from each creating a pool.
            // Both getters lock on ConsolePrinter.class.
            synchronized (ConsolePrinter.class) {
                service = cachedPool;
                if (service == null) {
                    cachedPool = service = Executors.newCachedThreadPool();
                }
            }
        }
        return service;
    }

    public static void runOnCachedPool(Runnable runnable) {
        if (runnable != null) {
            // A null runnable is ignored silently.
            getCachedPool().execute(runnable);
        }
    }

    public static ScheduledExecutorService getScheduledPool() {
        ScheduledExecutorService service = scheduledPool;
        if (service == null) {
            synchronized (ConsolePrinter.class) {
                service = scheduledPool;
                if (service == null) {
                    scheduledPool = service = Executors.newScheduledThreadPool(5);
                }
            }
        }
        return service;
    }

    /**
     * Both the delay and the period are in milliseconds.
     */
    public static ScheduledFuture scheduleFixedRate(long initialDelay, long period, Runnable runnable) {
        return scheduleFixedRateWithUnit(initialDelay, period, TimeUnit.MILLISECONDS, runnable);
    }

    public static ScheduledFuture scheduleFixedRateWithUnit(long initialDelay, long period,
                                                            TimeUnit timeUnit, Runnable runnable) {
        ScheduledFuture scheduledFuture = null;
        if (runnable != null) {
            scheduledFuture = getScheduledPool().scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
        }
        // Returns null when the runnable is null, so callers must check the result.
        return scheduledFuture;
    }

    public static <F extends BackgroundTask, E extends ScheduledThreadPoolExecutor>
    void scheduleTask(E poolExecutor, F task,
                      long initialDelay, long period, TimeUnit timeUnit) {
        // Does nothing when the executor is null or shut down, or when the task is null.
        if (poolExecutor != null && !poolExecutor.isShutdown() && task != null) {
            ScheduledFuture f = poolExecutor.scheduleAtFixedRate(task, initialDelay, period, timeUnit);
            task.setFuture(f);
        }
    }

}
