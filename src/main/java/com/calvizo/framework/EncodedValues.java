/*
 * Compares two int values by plain equality; the class cannot be instantiated.
 */
package com.calvizo.framework;

/**
 * Compares stored int values.
 */
public final class EncodedValues {

    private EncodedValues() {
    }

    public static boolean intsEqual(int a, int b) {
        return a == b;
    }
}
