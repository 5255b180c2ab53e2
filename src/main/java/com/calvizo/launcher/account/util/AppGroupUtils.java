package com.calvizo.launcher.account.util;

import android.content.Context;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.lifecycle.BaseApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the category groups of an app chooser.
 */
public final class AppGroupUtils {

    /**
     * The group of the hidden apps, always shown first.
     */
    public static final String HIDDEN_GROUP = "Hide Apps";

    private AppGroupUtils() {
    }

    /**
     * Sorts the titles in place by the category order; the hidden group stays first and titles
     * without an order go last, in the order they came.
     */
    public static void arrangeGroupTitles(Context context, List<String> titles) {
        AppDataSource apps = (AppDataSource) ((BaseApplication) context.getApplicationContext())
                .getServiceManager().getService(3);
        final CategoryManager categories = apps.getCategoryManager();
        Collections.sort(titles, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.compare(sortOf(lhs), sortOf(rhs));
            }

            private int sortOf(String title) {
                return HIDDEN_GROUP.equals(title) ? Integer.MIN_VALUE : categories.getCategorySort(title);
            }
        });
    }
}
