package com.calvizo.launcher.listener;

import android.content.ComponentName;

/**
 * An app the user launched or dragged on the home screen, kept as a predicted app. Entries are
 * equal when their components are equal.
 */
public class AppEntry {

    public final ComponentName componentName;

    public AppEntry(ComponentName componentName) {
        this.componentName = componentName;
    }

    public String getPackageName() {
        return componentName.getPackageName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppEntry && componentName.equals(((AppEntry) o).componentName);
    }

    @Override
    public int hashCode() {
        return componentName.hashCode();
    }

    @Override
    public String toString() {
        return componentName.flattenToShortString();
    }
}
