package com.calvizo.framework.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Binary search over a sorted range of strings.
 */
public final class BinarySearch {

    private static final Comparator<String> NATURAL_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return a.compareTo(b);
        }
    };

    private BinarySearch() {
    }

    /**
     * The index of key in a[from, to), or (-(insertion point) - 1) when absent. The range must be
     * sorted by the comparator.
     */
    public static int binarySearch(String[] a, int from, int to, String key, Comparator<? super String> c) {
        return Arrays.binarySearch(a, from, to, key, c);
    }

    /**
     * Natural String order, the order Arrays.sort gives.
     */
    public static Comparator<String> getDefaultComparator() {
        return NATURAL_ORDER;
    }
}
