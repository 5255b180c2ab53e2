/*
 * Excludes a component when the base lists reject it, or when matcher 256, 512, 65536, 917504 or
 * 524288 accepts its resolved package name. The matchers are tried in that order and the first
 * match returns. Matchers the category manager does not supply are skipped.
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
 * SecondaryFilter excludes apps that match any of its categories.
 */
final class SecondaryFilter
    extends BaseComponentFilter
{

    public SecondaryFilter(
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
    public boolean isExcluded(ComponentName cn)
    {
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

        matcher = appConfig.getMatcher(512);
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

        matcher = appConfig.getMatcher(917504);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        // Reaching this point means every earlier matcher was missing or false. The result is
        // false if this matcher is also missing, and otherwise its answer decides.
        matcher = appConfig.getMatcher(524288);
        if (matcher != null)
            return matcher.matches(packageName);

        return result;
    }

}
