package com.calvizo.framework.app;

/**
 * Gives the keys of the apps a user works with in one category.
 */
public interface HistoryTracker {

    /**
     * The title keys (LabelResolver.extractKey) of the apps in the category, or null when there
     * are none.
     */
    String[] getHistory(int category);
}
