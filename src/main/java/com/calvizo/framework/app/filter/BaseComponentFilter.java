/*
 * Decides whether a component is hidden by checking it first against a sorted list of excluded
 * components and then against a sorted list of excluded packages, after passing its package name
 * through the label resolver. The constructor fills both lists through two overridable hooks,
 * which subclasses replace or extend. Each hook must leave its list sorted, because both lookups
 * use binary search. Subclasses override isExcluded to run this check first and then consult
 * category matchers.
 */
package com.calvizo.framework.app.filter;

import android.content.ComponentName;
import android.content.Context;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.MessageBoxActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * BaseComponentFilter is a base implementation of ComponentFilter
 * that provides utility methods and excludes default components.
 */
abstract class BaseComponentFilter implements ComponentFilter {

    /**
     * Set by a field initializer, so it already holds the runtime subclass name when the
     * constructor calls the hooks, which may log with it.
     */
    protected final String tag = getClass().getSimpleName();

    protected final Context context;
    protected final CategoryManager appConfig;
    protected final LabelResolver packageResolver;
    protected final AppLaunchHelper activityResolver;

    protected final ArrayList<String>         excludedPackages;
    protected final ArrayList<ComponentName>  excludedComponents;

    public BaseComponentFilter(
            Context context,
            CategoryManager appConfig,
            LabelResolver packageResolver,
            AppLaunchHelper activityResolver) {
        // The collaborators are assigned before the hooks run because overriding hooks read
        // context, packageResolver and activityResolver while the subclass constructor has not yet
        // finished.
        this.context = context;
        this.appConfig = appConfig;
        this.packageResolver = packageResolver;
        this.activityResolver = activityResolver;
        this.excludedPackages = new ArrayList<String>();
        this.addDefaultPackages(excludedPackages);
        this.excludedComponents = new ArrayList<ComponentName>();
        this.addDefaultComponents(excludedComponents);
    }

    /*
     * ComponentFilter Support
     */

    @Override
    public boolean isExcluded(ComponentName cn) {
        if (isComponentExcluded(cn))
            return true;
        // The package name goes through the same resolver that built the excluded package list, so
        // both sides of the comparison are in the same form.
        return isPackageExcluded(packageResolver.resolve(cn.getPackageName()));
    }

    /**
     * Binary search is only valid on a list sorted by ComponentName's natural order, which the
     * hooks establish. The emptiness check skips the search when no entries were added.
     */
    protected boolean isComponentExcluded(ComponentName cn) {
        return !excludedComponents.isEmpty()
                && (Collections.binarySearch(excludedComponents, cn) >= 0);
    }

    protected boolean isPackageExcluded(String pn) {
        return !excludedPackages.isEmpty()
                && (Collections.binarySearch(excludedPackages, pn) >= 0);
    }

    protected void addDefaultPackages(ArrayList<String> dst) {
        dst.add(packageResolver.resolve("com.android.settings"));
        dst.add(packageResolver.resolve(context.getPackageName())); // exclude this app
        Collections.sort(dst);
    }

    /**
     * Subclasses add their own entries and call this method last, so this single sort orders every
     * entry in the list.
     */
    protected void addDefaultComponents(ArrayList<ComponentName> dst) {
        dst.add(new ComponentName(context.getPackageName(), LauncherActivity.class.getName()));
        dst.add(new ComponentName(context.getPackageName(), MessageBoxActivity.class.getName()));
        Collections.sort(dst);
    }

}
