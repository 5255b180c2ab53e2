/*
 * Excludes a component when the base lists reject it, or when category matcher 256, 65536 or
 * 917504 accepts its resolved package name. The matchers are tried in that order, and the first
 * match ends the search. Any matcher the category manager does not supply is skipped.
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
 * BasicFilter excludes apps that match any of its categories.
 */
final class BasicFilter
    extends BaseComponentFilter
{

    public BasicFilter(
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
        // An empty resolved name skips every matcher, so only the base lists can exclude the
        // component.
        String packageName = packageResolver.resolve(cn.getPackageName());
        if (TextUtils.isEmpty(packageName))
            return result;
        CategoryMatcher matcher = appConfig.getMatcher(256);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        matcher = appConfig.getMatcher(65536);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        // The last matcher's answer is returned directly. If that matcher is absent, result is
        // still false, because every earlier true already returned. Example: 256 absent, 65536
        // false and 917504 true gives excluded.
        matcher = appConfig.getMatcher(917504);
        if (matcher != null)
            return matcher.matches(packageName);

        return result;
    }

}
