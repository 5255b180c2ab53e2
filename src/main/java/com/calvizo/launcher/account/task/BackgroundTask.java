/*
 * A Runnable that keeps the Future it was scheduled with, so its run method can cancel its own
 * repetition.
 */
package com.calvizo.launcher.account.task;

import java.util.concurrent.Future;

public abstract class BackgroundTask implements Runnable {

    private Future<?> future;

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

}
