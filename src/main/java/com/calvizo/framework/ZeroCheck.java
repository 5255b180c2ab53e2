package com.calvizo.framework;

/**
 * Tests a result code for zero (success).
 */
public final class ZeroCheck {

    private ZeroCheck() {
    }

    public static boolean isZero(int value) {
        return value == 0;
    }
}
