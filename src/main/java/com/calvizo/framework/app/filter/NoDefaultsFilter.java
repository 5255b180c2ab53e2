/*
 * Keeps the base class's excluded components but leaves the package list empty. As a result no
 * package, including this app's own, is excluded by package. There are no category checks beyond
 * the base isExcluded.
 */
package com.calvizo.framework.app.filter;

import android.content.Context;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.app.category.CategoryManager;

import java.util.ArrayList;

/**
 * NoDefaultsFilter excludes no packages, only the components
 * listed in the super class.
 */
final class NoDefaultsFilter
    extends BaseComponentFilter
{

    public NoDefaultsFilter(
            Context context,
            CategoryManager appConfig,
            LabelResolver packageResolver,
            AppLaunchHelper activityResolver) {
        super(context,appConfig,packageResolver,activityResolver);
    }

    /*
     * ComponentFilter support
     */

    @Override
    protected void addDefaultPackages(ArrayList<String> dst) {
        dst.clear();
    }

}
