/*
 * Base for a page of the all-apps view: bind stores the data model and the callback in protected
 * fields before calling onBind, so subclasses can use both there. Subclasses supply view creation,
 * refresh, pending-change and release hooks, and report back through AllAppsPageCallback.
 */
package com.calvizo.launcher.ui.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.calvizo.launcher.listener.AppEntry;

import java.util.ArrayList;

public abstract class AllAppsPageBinder {
    protected AllAppsDataModel appModel;
    protected AllAppsPageCallback listener;

    public final void bind(AllAppsDataModel model, AllAppsPageCallback listener) {
        this.appModel = model;
        this.listener = listener;
        onBind();
    }

    protected abstract void onBind();

    public abstract View createView(ViewGroup viewGroup);

    public abstract void refreshContent();

    public abstract boolean hasPendingChanges();

    public abstract void release();

    public interface AllAppsPageCallback {
        void onRefresh();

        void onItemsChanged(String currentSectionName, ArrayList<AppEntry> appEntries);
    }
}
