/*
 * Holds the all-apps layout mode in static flags that all follow one boolean: horizontal turns on
 * dividers, the indicator, section text and useHorizontalIndicator, and turns off the section
 * background. The choice is stored as an int preference where only 2 means horizontal, and
 * setHorizontalLayout records in orientationChanged whether the last call flipped the mode. The
 * size helpers scale the display width by fixed fractions and truncate.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.Context;

import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.DeviceInfo;

public class AllAppsLayoutConfig {
    private static final String TAG = AllAppsLayoutConfig.class.getSimpleName();
    public static boolean orientationChanged = false;
    public static boolean isHorizontalLayout = false;
    /**
     * Initialised once from the false default; afterwards only setHorizontalLayout keeps these in
     * step.
     */
    public static boolean isVerticalLayout = !isHorizontalLayout;
    public static boolean showDividers = isHorizontalLayout;
    public static boolean showIndicator = isHorizontalLayout;
    public static boolean showSectionText = isHorizontalLayout;
    public static boolean showSectionBackground = !isHorizontalLayout;
    public static boolean useHorizontalIndicator = isHorizontalLayout;

    public static void updateOrientation(LauncherActivity activity) {
        setHorizontalLayout(isHorizontalOrientation(activity));
    }

    public static void setHorizontalLayout(boolean horizontalLayout) {
        // XOR is true only when the new value differs, so repeating the same value clears the
        // flag.
        orientationChanged = isHorizontalLayout ^ horizontalLayout;
        if (orientationChanged) {
            ConsolePrinter.printObjects(TAG, "orientation changed");
        }
        isHorizontalLayout = horizontalLayout;
        isVerticalLayout = !horizontalLayout;
        showDividers = horizontalLayout;
        showIndicator = horizontalLayout;
        showSectionText = horizontalLayout;
        showSectionBackground = !horizontalLayout;
        useHorizontalIndicator = horizontalLayout;
    }

    public static boolean isHorizontalOrientation(LauncherActivity activity) {
        // Any stored value but 2 gives false; 0 is also what an unset preference reads as.
        if (isPortraitOrientation(activity)) {
            return false;
        }
        return isLandscapeOrientation(activity);
    }

    public static boolean isPortraitOrientation(LauncherActivity activity) {
        return activity.getPreferences().getInt("all_apps_layout_orientation", 0) == 0;
    }

    public static boolean isLandscapeOrientation(LauncherActivity activity) {
        return activity.getPreferences().getInt("all_apps_layout_orientation", 0) == 2;
    }

    public static void saveOrientation(LauncherActivity activity, boolean isLandscapeOrientation) {
        // Writes 2 or 1, never 0; apply() commits in the background while the flags change at
        // once.
        activity.getPreferences().edit().putInt("all_apps_layout_orientation", isLandscapeOrientation ? 2 : 1).apply();
        setHorizontalLayout(isLandscapeOrientation);
    }

    public static int getPredictionHeight(Context contextScope) {
        // With a 1080 px wide display: 153 here, 89 for cells, 10 for gaps and 95 for the gutter.
        return (int) (DeviceInfo.getDisplayWidth(contextScope) * 0.1417F);
    }

    public static int getScaledPadding(float girdViewMaxPaddingTB) {
        // 95 percent, truncated: 100 gives 95.
        return (int) (0.95F * girdViewMaxPaddingTB);
    }

    public static int getCellWidth(Context contextScope) {
        return (int) (DeviceInfo.getDisplayWidth(contextScope) * 0.0833F);
    }

    public static int getCellGap(Context contextScope) {
        return (int) (DeviceInfo.getDisplayWidth(contextScope) * 0.0097F);
    }

    public static int getGutterWidth(Context contextScope) {
        return (int) (DeviceInfo.getDisplayWidth(contextScope) * 0.088F);
    }
}
