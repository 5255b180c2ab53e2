/*
 * Feeds a RecyclerView with rows from a WidgetsModel. Each row is a section header plus a
 * horizontal strip of WidgetCell views, one per app-widget provider or shortcut activity.
 * onCreateViewHolder inflates and pads an empty row. bindRow then fits the strip's child count to
 * the row's data and binds each cell, and onViewRecycled clears the cells before the row is
 * reused. Nothing shows until setWidgetList is called, because getItemCount reports zero while the
 * model is null.
 */
package com.calvizo.launcher.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppItem;
import com.calvizo.launcher.data.PendingShortcutInfo;
import com.calvizo.launcher.data.PendingWidgetInfo;
import com.calvizo.launcher.data.WidgetProviderInfo;
import com.calvizo.launcher.grid.GridMetrics;
import com.calvizo.launcher.listener.IconConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.model.WidgetsModel;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.util.AppConfig;

import java.util.List;

public class WidgetListAdapter extends RecyclerView.Adapter {

    private int horizontalPadding = 0;
    private LayoutInflater inflater;
    private IconConfig iconCache;
    private WidgetsModel widgetList;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private LauncherActivity launcher;

    /**
     * launcher must not be null: initPadding reads its resources and grid metrics here, and
     * bindRow later uses it for the package manager and the pending widget info.
     */
    public WidgetListAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, LauncherActivity launcher) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.launcher = launcher;
        initPadding();
    }

    /**
     * Only replaces the reference and calls no notify method, so rows already on screen keep their
     * views until they are bound again.
     */
    public void setWidgetList(WidgetsModel widgetList) {
        this.widgetList = widgetList;
    }

    @Override
    public int getItemCount() {
        return widgetList == null ? 0 : widgetList.getRowCount();
    }

    public void bindRow(WidgetRowHolder widgetRowHolder, int position) {

        List<Object> rowData = widgetList.getWidgets(position);
        ViewGroup container = (ViewGroup) widgetRowHolder.getContainer().findViewById(R.id.widgets_cell_list);
        // Existing children are reused: a positive difference inflates cells and a negative one
        // hides the surplus. For example, 3 entries in a strip of 5 cells leaves cells 3 and 4
        // GONE, while 5 entries in a strip of 2 inflates 3 more.
        int childCountDiff = rowData.size() - container.getChildCount();

        if (childCountDiff > 0) {
            //添加
            for (int i = 0; i < childCountDiff; ++i) {
                // Inflating against the container without attaching gives the cell LayoutParams of
                // the container's type, so getLayoutParams below is not null.
                WidgetCell widget = (WidgetCell) inflater.inflate(R.layout.widget_cell, container, false);
                widget.setOnClickListener(clickListener);
                widget.setOnLongClickListener(longClickListener);

                ViewGroup.LayoutParams layoutParams = widget.getLayoutParams();
                layoutParams.height = widget.cellSize;
                layoutParams.width = widget.cellSize;
                widget.setLayoutParams(layoutParams);

                container.addView(widget);

            }
        } else if (childCountDiff < 0) {
            //隐藏多余的
            for (int i = rowData.size(); i < container.getChildCount(); ++i) {
                // Hidden cells stay in the container; when a later row has more entries, the bind
                // loop sets them VISIBLE again.
                container.getChildAt(i).setVisibility(View.GONE);
            }
        }
        //设置section的值
        AppItem sectionItem = widgetList.getRowItem(position);

        BubbleTextView section = (BubbleTextView) widgetRowHolder.getContainer().findViewById(R.id.section);
        section.applyFromAppItem(sectionItem);

        // The whole cell pass is skipped while no IconConfig can be had, and the cells keep what
        // they showed before.
        if (this.getIconCache() != null) {
            for (int i = 0; i < rowData.size(); ++i) {
                WidgetCell widget = (WidgetCell) container.getChildAt(i);
                // Providers are tagged with a PendingWidgetInfo and shortcut activities with a
                // PendingShortcutInfo; an entry of any other type gets only the preview and
                // visibility steps.
                if (rowData.get(i) instanceof WidgetProviderInfo) {
                    WidgetProviderInfo widgetInfo = (WidgetProviderInfo) rowData.get(i);
                    widget.setTag(new PendingWidgetInfo(launcher, widgetInfo, null));
                    //设置图标
                    widget.applyFromWidgetInfo(widgetInfo, this.iconCache);
                } else if (rowData.get(i) instanceof ResolveInfo) {
                    ResolveInfo widgetInfo = (ResolveInfo) rowData.get(i);
                    widget.setTag(new PendingShortcutInfo(widgetInfo.activityInfo));
                    //设置图标
                    widget.applyFromResolveInfo(launcher.getPackageManager(), widgetInfo, this.iconCache);
                }
                //设置预览图
                widget.ensurePreview();
                widget.setVisibility(View.VISIBLE);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public WidgetRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup widgetsCellListRow = (ViewGroup) inflater.inflate(R.layout.widgets_list_row_view, parent, false);
        LinearLayout widgetsWrap = (LinearLayout) widgetsCellListRow.findViewById(R.id.widgets_cell_list);
        // From API 17, relative padding puts the tablet gap on the start edge, so it moves to the
        // right in right-to-left layouts. The end edge gets 1 px either way.
        if (AppConfig.ATLEAST_JB_MR1) {
            widgetsWrap.setPaddingRelative(horizontalPadding, 0, 1, 0);
        } else {
            widgetsWrap.setPadding(horizontalPadding, 0, 1, 0);
        }
        return new WidgetRowHolder(widgetsCellListRow);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindRow((WidgetRowHolder) holder);
    }

    public void unbindRow(WidgetRowHolder widgetRowHolder) {
        ViewGroup container = widgetRowHolder.getContainer();
        ViewGroup widgetRow = (ViewGroup) container.findViewById(R.id.widgets_cell_list);
        // Covers every child, including cells hidden as surplus.
        for (int j = 0; j < widgetRow.getChildCount(); j++) {
            WidgetCell widget = (WidgetCell) widgetRow.getChildAt(j);
            widget.clear();
        }
    }

    public boolean isRowRecyclable(WidgetRowHolder widgetRowHolder) {
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((WidgetRowHolder)holder, position);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Returning true makes RecyclerView recycle the holder even while its views still have
        // transient state.
        return isRowRecyclable((WidgetRowHolder)holder);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fetched lazily from the IdGenerator singleton and cached; while that returns null, each call
     * tries again.
     */
    private IconConfig getIconCache() {
        if (iconCache == null) {
            IdGenerator idGenerator = IdGenerator.getInstance();
            iconCache = idGenerator.getIconConfig();
        }
        return iconCache;
    }

    private void initPadding() {
        Resources resources = launcher.getResources();
        GridMetrics gridMetrics = launcher.getGridMetrics();
        // Phones keep zero padding; either tablet flag gives 56dp converted with the display
        // density.
        if (gridMetrics.isTablet || gridMetrics.isLargeTablet) {
            horizontalPadding = AppConfig.dpToPx(56.0F, resources.getDisplayMetrics());
        }
    }
}
