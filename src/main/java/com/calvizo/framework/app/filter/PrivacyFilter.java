/*
 * Excludes a component when the base lists reject it, or when matcher 256, 512 or 2064384, tried
 * in that order, accepts its resolved package name. The first match returns, and a missing matcher
 * is skipped.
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
 * PrivacyFilter excludes apps that match any of its categories.
 */
final class PrivacyFilter
    extends BaseComponentFilter
{

    public PrivacyFilter(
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
        // An empty resolved name skips all matchers, leaving only the base lists.
        String packageName = packageResolver.resolve(cn.getPackageName());
        if (TextUtils.isEmpty(packageName))
            return result;
        CategoryMatcher matcher = appConfig.getMatcher(256);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }
        matcher = appConfig.getMatcher(512);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }
        // The last answer is returned directly, and result is false when this matcher is absent.
        // Example: 256 absent, 512 false and 2064384 true gives excluded.
        matcher = appConfig.getMatcher(2064384);
        if (matcher != null)
            return matcher.matches(packageName);
        return result;
    }

}
