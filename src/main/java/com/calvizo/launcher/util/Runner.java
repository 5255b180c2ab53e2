/*
 * Abstract Runnable base that also holds a package-private no-op helper.
 */
package com.calvizo.launcher.util;

public abstract class Runner implements Runnable {

    static void noOp() {
    }
}
