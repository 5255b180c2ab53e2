package com.calvizo.launcher.ui.screenlock.listener;

/**
 * Small callbacks shared by the lock screen views.
 */
public final class LockListeners {

    private LockListeners() {
    }

    /**
     * A condition asked before an action, e.g. whether a touch may pass.
     */
    public interface Condition {
        boolean isSatisfied();
    }
}
