package com.calvizo.framework.lifecycle;

/**
 * A task run by BaseApplication.postTask: prepare, then the work in getState, on a background
 * thread, then complete with its result on the main thread. prepare posts to the UI thread itself.
 */
public interface TaskStateHandler {

    /**
     * Runs before the work.
     */
    void prepare();

    /**
     * Does the work and returns its state; 0 means it went well.
     */
    int getState();

    /**
     * Runs on the main thread after the work, with the state getState returned.
     */
    void complete(int state);
}
