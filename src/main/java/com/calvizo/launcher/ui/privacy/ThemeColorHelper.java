package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.calvizo.launcher.R;

/**
 * Colours of the privacy pages for a score: [0] the circle, [1] the header background. Below 60
 * the risk colours, below 100 the warning colours, 100 the safe colours.
 */
public class ThemeColorHelper {

    private final Context context;

    public ThemeColorHelper(Context context) {
        this.context = context;
    }

    public int[] getColors(float score) {
        if (score < 60) {
            return new int[]{ContextCompat.getColor(context, R.color.privacy_risk_circle),
                    ContextCompat.getColor(context, R.color.privacy_risk_bg)};
        } else if (score < 100) {
            return new int[]{ContextCompat.getColor(context, R.color.privacy_warn_circle),
                    ContextCompat.getColor(context, R.color.privacy_warn_bg)};
        }
        return new int[]{ContextCompat.getColor(context, R.color.privacy_safe_circle),
                ContextCompat.getColor(context, R.color.privacy_safe_bg)};
    }
}
