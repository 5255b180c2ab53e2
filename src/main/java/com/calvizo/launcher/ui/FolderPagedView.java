package com.calvizo.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.ui.view.PagedView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of an open folder. Its apps, then its "add apps" item, fill the folder grid
 * (gridColumns by gridRows of the launcher's grid) page by page, in their order.
 */
public class FolderPagedView extends PagedView {

    private final ArrayList<View> items = new ArrayList<View>();
    private View.OnClickListener itemClickListener;

    public FolderPagedView(Context context) {
        this(context, null);
    }

    public FolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
        for (View item : items) {
            item.setOnClickListener(listener);
        }
    }

    /**
     * Shows one icon per app, in the grid's icon size, and after them the "add apps" item.
     */
    public void bindItems(List<AppInfo> apps) {
        items.clear();
        LauncherActivity launcher = (LauncherActivity) getContext();
        for (AppInfo app : apps) {
            BubbleTextView icon = new BubbleTextView(getContext());
            icon.applyFromAppInfo(app);
            icon.setIconSize(launcher.getGridMetrics().iconSize);
            icon.setAccessibilityDelegate(launcher.getWorkspace().getMoveAction());
            icon.setOnClickListener(itemClickListener);
            items.add(icon);
        }
        // The "add apps" item: a tap opens all apps in select mode for this folder. It is no app
        // of the folder.
        AppInfo addInfo = new AppInfo(null, null, getContext().getString(R.string.folder_add_apps), null);
        BubbleTextView add = new BubbleTextView(getContext());
        add.applyFromAppInfo(addInfo);
        AppIconRenderer addApps = new AppIconRenderer(addInfo);
        addApps.tag = "folder_add_apps";
        add.setTag(addApps);
        add.setIconSize(launcher.getGridMetrics().iconSize);
        add.setOnClickListener(itemClickListener);
        items.add(add);
        arrangeChildren();
    }

    /**
     * The number of places taken by the apps and the "add apps" item, over all pages.
     */
    public int getAllocatedContentSize() {
        return items.size();
    }

    public List<View> getItems() {
        return items;
    }

    /**
     * Moves the item to the place (counted over all pages) and lays the pages out again.
     */
    public void moveItemToRank(View item, int rank) {
        if (items.remove(item)) {
            items.add(Math.max(0, Math.min(rank, items.size() - 1)), item);
            arrangeChildren();
        }
    }

    private void arrangeChildren() {
        LauncherConfig config = IdGenerator.getInstance().getConfig();
        int countX = config.gridColumns;
        int countY = config.gridRows;
        int perPage = countX * countY;
        int pageCount = Math.max(1, (items.size() + perPage - 1) / perPage);
        int current = getCurrentPage();

        for (View item : items) {
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
        }
        removeAllViews();
        for (int p = 0; p < pageCount; p++) {
            CellLayout page = new CellLayout(getContext());
            page.setGridSize(countX, countY);
            addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (int rank = 0; rank < items.size(); rank++) {
            CellLayout page = (CellLayout) getChildAt(rank / perPage);
            int pos = rank % perPage;
            page.addViewToCellLayout(items.get(rank), -1,
                    new CellLayout.LayoutParams(pos % countX, pos / countX, 1, 1));
        }
        setCurrentPage(Math.min(current, pageCount - 1));
    }
}
