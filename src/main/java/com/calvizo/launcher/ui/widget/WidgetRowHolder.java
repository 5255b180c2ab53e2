/*
 * Holds a widget-list row's root view group, where the adapter looks up the section header and
 * cell strip.
 */
package com.calvizo.launcher.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class WidgetRowHolder extends RecyclerView.ViewHolder {
    ViewGroup container;

    public WidgetRowHolder(ViewGroup container) {
        super(container);
        this.container = container;
    }

    ViewGroup getContainer() {
        return this.container;
    }
}
