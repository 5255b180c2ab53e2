/*
 * Excludes its own privacy detection and media activities on top of the base components. By
 * package it excludes only this app, so the Settings package the base adds stays visible. Beyond
 * those lists, a resolved package name is excluded when matcher 2064384 or, failing that, matcher
 * 768 accepts it. Absent matchers are skipped.
 */
package com.calvizo.framework.app.filter;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.app.category.CategoryMatcher;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.activity.media.LauncherMediaActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * LauncherFilter excludes apps that match any of its categories,
 * as well as this app's own launcher activities.
 */
final class LauncherFilter
    extends BaseComponentFilter
{

    public LauncherFilter(
            Context context,
            CategoryManager appConfig,
            LabelResolver packageResolver,
            AppLaunchHelper activityResolver) {
        super(context,appConfig,packageResolver,activityResolver);
    }

    /*
     * Filter support
     */

    @Override
    public boolean isExcluded(ComponentName cn) {
        boolean result = super.isExcluded(cn);
        if (result == true)
            return result;
        String packageName = packageResolver.resolve(cn.getPackageName());
        if (TextUtils.isEmpty(packageName))
            return result;
        CategoryMatcher matcher = appConfig.getMatcher(2064384);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }
        // The final matcher's answer is returned as is. If it is absent, result is false, because
        // a true from 2064384 already returned.
        matcher = appConfig.getMatcher(768);
        if (matcher != null)
            return matcher.matches(packageName);
        return result;
    }

    /*
     * ComponentFilter support
     */

    @Override
    protected void addDefaultPackages(ArrayList<String> dst) {
        // Does not call super, so Settings is not excluded for this group. Sorting keeps the list
        // valid for binary search if more entries are added.
        dst.add(packageResolver.resolve(context.getPackageName())); // exclude this app
        Collections.sort(dst);
    }

    @Override
    protected void addDefaultComponents(ArrayList<ComponentName> dst) {
        // Added before the super call so the base method's sort orders all four components
        // together.
        dst.add(new ComponentName(context.getPackageName(),PrivacyDetectionActivity.class.getName()));
        dst.add(new ComponentName(context.getPackageName(),LauncherMediaActivity.class.getName()));
        super.addDefaultComponents(dst);
    }

}
