/*
 * Wraps the activity that an intent resolved to. The only way to build one is fromResolveInfo,
 * which copies the ResolveInfo's application info and builds a component from the activity's
 * package and class name. The two fields are final and have getters only.
 */
package com.calvizo.framework.app.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

/**
 * The activity an intent resolved to, with its application.
 */
public final class LaunchTarget {

    private final ApplicationInfo applicationInfo;
    private final ComponentName componentName;

    private LaunchTarget(ApplicationInfo applicationInfo, ComponentName componentName) {
        this.applicationInfo = applicationInfo;
        this.componentName = componentName;
    }

    /**
     * The context argument is not read. resolveInfo must have activityInfo set, otherwise the
     * first field read throws a NullPointerException.
     */
    public static LaunchTarget fromResolveInfo(ResolveInfo resolveInfo, Context context) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        return new LaunchTarget(activityInfo.applicationInfo,
                new ComponentName(activityInfo.packageName, activityInfo.name));
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
