package com.calvizo.launcher.data;

import android.graphics.Bitmap;

/**
 * An app by package, as the recent-apps list and the widget list show it. Equal by package.
 */
public class AppItem {

    public final String packageName;
    public int flags;
    public Bitmap icon;
    public CharSequence title;

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppItem && packageName.equals(((AppItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        return packageName;
    }
}
