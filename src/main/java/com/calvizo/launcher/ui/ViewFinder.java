package com.calvizo.launcher.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.util.ViewUtils;

/**
 * Finds the icon of an app among the views of the workspace.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * The first view below the workspace, depth first, whose tag is the app (an AppInfo) or a
     * stored item that launches it; null when the app has no icon there.
     */
    public static View findView(View workspace, ComponentName component) {
        if (workspace == null || component == null) {
            return null;
        }
        for (View child : ViewUtils.collectChildViews(workspace)) {
            Object tag = child.getTag();
            if (tag instanceof AppInfo && component.equals(((AppInfo) tag).componentName)) {
                return child;
            }
            if (tag instanceof LauncherItem) {
                Intent intent = ((LauncherItem) tag).intent;
                if (intent != null && component.equals(intent.getComponent())) {
                    return child;
                }
            }
        }
        return null;
    }
}
