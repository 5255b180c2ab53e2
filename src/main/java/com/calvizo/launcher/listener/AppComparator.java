/*
 * Builds a comparator that sorts AppInfo by title, using a Collator fixed to the locale the
 * context had at construction. Ties are broken by package name, so apps with equal titles still
 * get a total order.
 */
package com.calvizo.launcher.listener;

import android.content.Context;

import com.calvizo.launcher.data.AppInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by title in the collation of the current locale, then by package.
 */
public class AppComparator {

    private final Collator collator;

    public AppComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
    }

    public Comparator<AppInfo> getComparator() {
        return new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                // A null title compares as an empty string, so the collator is never handed null.
                int result = collator.compare(lhs.title != null ? lhs.title : "",
                        rhs.title != null ? rhs.title : "");
                if (result == 0) {
                    // String.valueOf turns a null package into "null", so the tie-break never
                    // throws.
                    result = String.valueOf(lhs.packageName).compareTo(String.valueOf(rhs.packageName));
                }
                return result;
            }
        };
    }
}
