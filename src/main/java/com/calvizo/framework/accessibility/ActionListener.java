package com.calvizo.framework.accessibility;

/**
 * Performs a global action (back, home, recents ...) for the accessibility bridge.
 */
public interface ActionListener {

    void perform(int globalAction);
}
