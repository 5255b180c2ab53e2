/*
 * Converts density-independent pixels to whole pixels, rounding to nearest: 10dp at density 2.75
 * gives 27.5 + 0.5, which becomes 28. If resources can't be read, the dp value is returned
 * truncated, as if density were 1.
 */
package com.calvizo.launcher.util;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context cx, float dpValue) {
        try {
            final float scale = cx.getResources().getDisplayMetrics()
                    .density;
            return (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            LogUtils.error("dip2px occur Exception::",e);
            return (int) dpValue;
        }
    }
}
