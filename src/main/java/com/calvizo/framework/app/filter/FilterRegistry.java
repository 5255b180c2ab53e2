/*
 * Maps integer group ids to ComponentFilter instances and answers whether a component is excluded
 * for a given group. The map stays empty until initialize builds the filters. Building them runs
 * their default-list hooks, including the default-app resolution. Dispose empties the map again,
 * and isInitialized only reports whether it holds anything. Before initialize, or after dispose,
 * every query answers not excluded.
 */
package com.calvizo.framework.app.filter;

import android.content.ComponentName;
import android.content.Context;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.lifecycle.Lifecycle;

import java.util.HashMap;

/**
 * FilterRegistry hosts the ComponentFilters, keyed by group id.
 */
public final class FilterRegistry
    implements
        Lifecycle
{

    private final Context                               context;
    private final CategoryManager appConfig;
    private final LabelResolver                  packageResolver;
    private final AppLaunchHelper               activityResolver;
    private final HashMap<Integer,ComponentFilter>      filters;

    public FilterRegistry(
            Context context,
            CategoryManager appConfig,
            LabelResolver packageResolver,
            AppLaunchHelper activityResolver) {
        this.context = context;
        this.appConfig = appConfig;
        this.packageResolver = packageResolver;
        this.activityResolver = activityResolver;
        this.filters = new HashMap<Integer,ComponentFilter>();
    }

    /*
     * Lifecycle support
     */

    @Override
    public void initialize() {
        // Running initialize again overwrites each key with a fresh filter rather than adding
        // duplicates.
        filters.put(0, new DefaultAppsFilter(context,appConfig,packageResolver,activityResolver));
        filters.put(1, new NoDefaultsFilter(context,appConfig,packageResolver,activityResolver));
        filters.put(9, new LauncherFilter(context,appConfig,packageResolver,activityResolver));
        // Groups 20, 2 and 3 share this one instance, so any change to BasicFilter applies to all
        // three groups.
        ComponentFilter basicFilter = new BasicFilter(context,appConfig,packageResolver,activityResolver);
        filters.put(20, basicFilter);
        filters.put(2, basicFilter);
        filters.put(3, basicFilter);
        filters.put(30, new SecondaryFilter(context,appConfig,packageResolver,activityResolver));
        filters.put(40, new LegacyFilter(context,appConfig,packageResolver,activityResolver));
        filters.put(4, new MediaFilter(context,appConfig,packageResolver,activityResolver));
        filters.put(5, new ManagedProfileFilter(context,appConfig,packageResolver,activityResolver));
        filters.put(99, new PrivacyFilter(context,appConfig,packageResolver,activityResolver));
    }

    @Override
    public void dispose() {
        filters.clear();
    }

    @Override
    public boolean isInitialized() {
        return !filters.isEmpty();
    }

    /*
     * Filter support
     */

    public boolean isExcludedBy(int groupId, ComponentName cn) {
        // A group id with no registered filter is treated as not excluded, the same as an empty
        // registry.
        if (filters.isEmpty())
            return false;
        // uninitialized
        ComponentFilter comp = filters.get(groupId);
        return (comp != null) && comp.isExcluded(cn);
    }

}
