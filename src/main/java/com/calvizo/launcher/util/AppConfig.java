package com.calvizo.launcher.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Static switches of the launcher (platform levels, window types, features) and unit helpers.
 */
public final class AppConfig {

    public static final boolean ATLEAST_JB_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    public static final boolean atLeastMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    // The launcher provider runs in the launcher's process.
    public static final boolean multiProcess = false;

    // Display.getRealSize exists from JB MR1.
    public static final boolean useRealSize = ATLEAST_JB_MR1;

    // Toast windows need no overlay permission before N MR1, which limits their time on screen.
    public static boolean useToastWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;

    public static boolean toastWithoutSmartBar = useToastWindow;

    public static boolean toastWithSmartBar = false;

    public static final boolean usageAccessSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static final boolean notificationListenerSupported =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    public static final boolean fingerprintSupported = atLeastMarshmallow;

    // Before Lollipop the status bar shows the coloured notification icon.
    public static final boolean useBrandedNotifyIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    public static boolean hideCamera = false;

    public static boolean animationEnabled = true;

    private AppConfig() {
    }

    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int spToPx(float sp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    public static boolean isRtl(Resources resources) {
        return ATLEAST_JB_MR1
                && resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Trims white space, the no-break space included, from both ends; null gives "".
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return "";
        }
        int start = 0;
        int end = s.length();
        while (start < end && isSpace(s.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(start, end).toString();
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * "column IN (v1,v2,...)" for a selection.
     */
    public static String inClause(String column, List<Long> values) {
        StringBuilder builder = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values.get(i).longValue());
        }
        return builder.append(')').toString();
    }
}
