/*
 * Holds an installed app's identity, label and icon, and builds its launch intent. When both
 * package and class names are given, the constructor makes the component and a launcher intent for
 * it; otherwise both stay null and identity falls back to the package alone. equals and hashCode
 * follow the same rule.
 */
package com.calvizo.launcher.data;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An installed app as the launcher lists it. Two apps are equal when they have the same
 * component, or the same package when no component is known.
 */
public class AppInfo extends ItemInfo {

    public String packageName;
    public String title;
    public ComponentName componentName;
    public Intent intent;
    public Bitmap iconBitmap;
    public int flags;
    // -1 until a category has been looked up
    public int categoryId = -1;

    public AppInfo(String packageName, String className, String title, Bitmap iconBitmap) {
        this.packageName = packageName;
        this.title = title;
        this.iconBitmap = iconBitmap;
        // A null class name leaves componentName and intent null.
        if (packageName != null && className != null) {
            componentName = new ComponentName(packageName, className);
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(componentName);
            // A new task is needed to start the app from the launcher, and an existing task of the
            // app is reset rather than stacked on.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        // Once either side has a component, both need equal components: A with a component and B
        // with only the same package are not equal.
        if (componentName != null || other.componentName != null) {
            return componentName != null && componentName.equals(other.componentName);
        }
        // Two apps with no component and a null package are never equal unless they are the same
        // object.
        return packageName != null && packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        if (componentName != null) {
            return componentName.hashCode();
        }
        // Matches equals: equal apps share either the component hash or, with no component, the
        // package hash.
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AppInfo(" + title + ", " + (componentName != null ? componentName.flattenToShortString() : packageName) + ")";
    }
}
