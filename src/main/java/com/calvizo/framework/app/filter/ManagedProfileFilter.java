/*
 * Components in the base lists are excluded. Otherwise a component stays visible when matcher 1
 * accepts its resolved package name. It is excluded only when matcher 1 rejects the name and
 * matcher 234881024 exists and also rejects it. A missing matcher 1, or an empty resolved name,
 * leaves the component visible.
 */
package com.calvizo.framework.app.filter;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.app.category.CategoryMatcher;

/**
 * ManagedProfileFilter works as a whitelist: only apps matching
 * one of its categories are let through.
 */
final class ManagedProfileFilter
    extends BaseComponentFilter
{

    public ManagedProfileFilter(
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
        // check whitelist
        CategoryMatcher matcher = appConfig.getMatcher(1);
        if (matcher == null)
            return result;
        String packageName = packageResolver.resolve(cn.getPackageName());
        if (TextUtils.isEmpty(packageName))
            return result;
        if (!matcher.matches(packageName)) {
            // Example: a package rejected by matcher 1 stays visible if matcher 234881024 is
            // absent or accepts it. It is hidden only if that matcher exists and rejects it.
            matcher = appConfig.getMatcher(234881024);
            if (matcher == null)
                return result;
            return !matcher.matches(packageName);
        }
        // allow it
        return false;
    }

}
