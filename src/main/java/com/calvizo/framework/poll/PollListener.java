package com.calvizo.framework.poll;

/**
 * Called by the PeriodicPoller on every tick with the app in the foreground.
 */
public interface PollListener {

    /**
     * @param foregroundApp the app in front; its toString() is the package name
     */
    void onPoll(Object foregroundApp);
}
