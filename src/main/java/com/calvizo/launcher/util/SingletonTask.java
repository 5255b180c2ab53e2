/*
 * Provides the one shared Task whose run does nothing by calling Runner.noOp; the private
 * constructor prevents other instances.
 */
package com.calvizo.launcher.util;

final class SingletonTask implements Task {
    private static final SingletonTask INSTANCE = new SingletonTask();

    @Override // com.calvizo.launcher.util.Task, java.lang.Runnable
    public void run() {
        Runner.noOp();
    }

    private SingletonTask() {
    }

    public static Task getInstance() {
        return INSTANCE;
    }
}
