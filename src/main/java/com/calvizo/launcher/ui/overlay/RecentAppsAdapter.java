/*
 * Supplies RecentAppItemView cells for a list of AppItem, sizing each from a LauncherConfig: the
 * screen width split by the column count, plus the config's icon size and title text size. Each
 * bind passes the item's package name, title and icon to the cell.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvizo.launcher.data.AppItem;
import com.calvizo.launcher.grid.LauncherConfig;

import java.util.ArrayList;

public final class RecentAppsAdapter extends RecyclerView.Adapter {

    private final RecentAppListener listener;
    private final Context context;
    private ArrayList<AppItem> items;

    private float itemWidth;
    private int iconSize;
    private float titleSize;

    public RecentAppsAdapter(Context context, LauncherConfig config, RecentAppListener listener) {
        this.context = context;
        this.listener = listener;
        // For example, a screen width of 1080 with 5 columns gives 216 per cell.
        itemWidth = computeItemWidth(context, config) / config.columnCount;
        iconSize = config.iconSize;
        titleSize = config.titleSize;
        items = new ArrayList<>();
    }

    public void setItems(ArrayList<AppItem> appItems) {
        // Keeps the given list as is and does not notify the adapter; the caller must report the
        // change for the list to redraw.
        this.items = appItems;
    }

    public ArrayList<AppItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createItemHolder ignores viewType, so every holder is an ItemViewHolder and this cast
        // holds.
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        RecentAppItemView view = new RecentAppItemView(context, listener);
        // The float width is cut to whole pixels, so 216.7 becomes 216.
        view.setLayoutParams(new LinearLayout.LayoutParams((int)itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        view.getAppIconView().setLayoutParams(iconLayoutParams);
        view.getAppTitleView().setTextSize(titleSize);
        return new ItemViewHolder(view);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
        final AppItem item = items.get(position);
        RecentAppItemView view = (RecentAppItemView) holder.itemView;
        view.bind(item.packageName, item.title, item.icon);
    }

    private int computeItemWidth(Context context, LauncherConfig config) {
        int desiredWidth = config.screen.width;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            desiredWidth = config.screen.width;
        }
        return desiredWidth;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
