package com.calvizo.framework.app;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns package names and app titles into the plain keys the category lookups, the filters and
 * the history search compare.
 */
public final class LabelResolver {

    /**
     * The package name as the category database and the filters store it: trimmed, and "" for
     * null.
     */
    public String resolve(String packageName) {
        return packageName == null ? "" : packageName.trim();
    }

    /**
     * The search key of an app title: trimmed and lower case, so keys compare in natural String
     * order regardless of case. A null title gives "".
     */
    public String extractKey(CharSequence title) {
        if (TextUtils.isEmpty(title))
            return "";
        return title.toString().trim().toLowerCase(Locale.ROOT);
    }
}
