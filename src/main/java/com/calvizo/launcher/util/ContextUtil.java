/*
 * Releases receivers, service connections, executors and streams without throwing. Each method
 * skips nulls and catches the exception its release call raises when there is nothing to release.
 * This lets teardown code call them in any order.
 */
package com.calvizo.launcher.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Releases receivers, service connections, executors and streams, ignoring nulls and
 * the errors of releasing something that is not held.
 */
public final class ContextUtil {

    private ContextUtil() {
    }

    public static void unregisterReceiverQuietly(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            // Only IllegalArgumentException is caught, which Android throws for a receiver that is
            // not registered.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        if (context == null || connection == null) {
            return;
        }
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // not bound
        }
    }

    public static void shutdownQuietly(ExecutorService executor) {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones instead of waiting for
            // them.
            executor.shutdownNow();
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                // A null entry is skipped, and a failing close does not stop the rest from
                // closing.
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
