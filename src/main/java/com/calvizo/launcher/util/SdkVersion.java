package com.calvizo.launcher.util;

import android.content.Context;

/**
 * Resource reads for code that has only a context.
 */
public final class SdkVersion {

    private SdkVersion() {
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
