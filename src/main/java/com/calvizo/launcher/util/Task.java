/*
 * Runnable subtype whose NO_OP constant is SingletonTask's shared do-nothing instance.
 */
package com.calvizo.launcher.util;

public interface Task extends Runnable {
    public static final Task NO_OP = SingletonTask.getInstance();
}
