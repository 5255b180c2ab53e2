/*
 * Turns the all-apps data model's item list into RecyclerView rows: each AdapterItem's viewType
 * chooses the layout inflated in createAppViewHolder, how bindAppViewHolder fills it, and its span
 * width in GridSpanSizeLookup. The adapter also owns the grid layout manager and a section
 * decoration. Both depend on the column count given to setColumnCount, and the decoration also
 * shares the gridBounds rectangle. Search text arrives through updateSearchQuery, which rewrites
 * the empty-result message and the market search intent that the empty-search and market rows show
 * when bound. Select-mode icons are bound by a separately supplied AllAppsSelectController.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.ui.allapps.adapter.AdapterItem;
import com.calvizo.launcher.ui.allapps.adapter.AllAppsPageInfo;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.util.ViewUtils;

public class AllAppsGridAdapter extends RecyclerView.Adapter
{
    /**
     * Created once and updated in place by setGridBounds, so the decoration built in initialize
     * keeps seeing the same Rect instance.
     */
    final Rect gridBounds;
    /**
     * Stays 0 until setColumnCount runs; GridSpanSizeLookup gives every non-icon row this many
     * spans.
     */
    int columnCount;
    AllAppsDataModel dataSource;
    private AllAppsGridDecoration sectionAdapter;
    private GridSpanSizeLookup spanSizeLookup;
    private GridLayoutManager layoutManager;
    private LayoutInflater inflater;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private Intent marketIntent;
    private String marketLabel;
    private String emptySearchMessage;
    private String marketMessage;
    private String searchQuery;
    private Resources resources;
    private LauncherActivity activity;
    /**
     * Taken from the prediction height; applyIconSize ignores it unless it is above zero.
     */
    private int iconSize;

    /**
     * Must be set before any type 64 row is bound, since bindAppViewHolder calls it without a null
     * check.
     */
    private AllAppsSelectController bindListener;

    public void setBindListener(AllAppsSelectController bindListener) {
        this.bindListener = bindListener;
    }

    public AllAppsSelectController getBindListener() {
        return bindListener;
    }

    /**
     * activity, dataSource and gridBounds are assigned before initialize runs because the
     * decoration built there receives them.
     */
    public AllAppsGridAdapter(LauncherActivity launcherActivity, AllAppsDataModel dataModel, View.OnTouchListener onTouchListener, View.OnClickListener clickListener, View.OnLongClickListener longClickListener)
    {
        gridBounds = new Rect();
        resources = launcherActivity.getResources();
        activity = launcherActivity;
        dataSource = dataModel;
        // Shows the loading text until updateSearchQuery replaces it with a no-results message.
        emptySearchMessage = resources.getString(R.string.all_apps_loading_message);
        initialize(launcherActivity);
        inflater = LayoutInflater.from(launcherActivity);
        touchListener = onTouchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        PackageManager packageManager = launcherActivity.getPackageManager();
        // Probes whether any activity handles a market search; marketLabel stays null if none
        // resolves, and updateSearchQuery then never builds a market intent.
        ResolveInfo resolveInfo = packageManager.resolveActivity(createMarketSearchIntent(""), 0x10000);
        if(resolveInfo != null)
            marketLabel = resolveInfo.loadLabel(packageManager).toString();
        iconSize = AllAppsLayoutConfig.getPredictionHeight(activity);
    }

    public void initialize(LauncherActivity launcherActivity)
    {
        spanSizeLookup = new GridSpanSizeLookup();
        // When isHorizontalLayout is true, the vertical-orientation manager (span count 1) is
        // used; otherwise the horizontal-orientation one (span count 6) is used. setColumnCount
        // later overrides either span count.
        layoutManager = AllAppsLayoutConfig.isHorizontalLayout ? new AppsGridLayoutManager(launcherActivity) : new AppsGridLayoutManagerForHorizontal(launcherActivity);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        sectionAdapter = new AllAppsGridDecoration(activity, dataSource, gridBounds);
    }

    /**
     * Keeps three copies of the column count in step: the field read by the span lookup, the
     * decoration and the layout manager. For example, with 5 columns an icon takes 1 span and a
     * divider row takes 5.
     */
    public void setColumnCount(int columnCount)
    {
        this.columnCount = columnCount;
        sectionAdapter.setNumColumns(columnCount);
        layoutManager.setSpanCount(columnCount);
    }

    public void setSelectionListener(AllAppsPageInfo allAppsPageInfo)
    {
        sectionAdapter.setPageInfo(allAppsPageInfo);
    }

    public AllAppsPageInfo getSelectionListener()
    {
        return sectionAdapter.getPageInfo();
    }

    public void updateSection(int i)
    {
        sectionAdapter.setCurrentPage(i);
    }

    public void setShowSectionHeaders(boolean flag)
    {
        // Forwards the flag to the decoration's setRtl.
        sectionAdapter.setRtl(flag);
    }

    public void updateSearchQuery(String s)
    {
        Resources resources1 = activity.getResources();
        String s1 = resources1.getString(R.string.all_apps_no_search_results);
        searchQuery = s;
        emptySearchMessage = String.format(s1, new Object[] {
                s
        });
        if(marketLabel != null)
        {
            marketMessage = String.format(resources1.getString(R.string.all_apps_search_market_message), new Object[] {
                    marketLabel
            });
            marketIntent = createMarketSearchIntent(s);
        }
    }

    public void setGridBounds(Rect rect)
    {
        gridBounds.set(rect);
    }

    public GridLayoutManager getLayoutManager()
    {
        return layoutManager;
    }

    public RecyclerView.ItemDecoration getSectionDecoration()
    {
        return sectionAdapter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int i)
    {
        // The cast holds because onCreateViewHolder only returns AppViewHolder instances.
        bindAppViewHolder((AppViewHolder)v, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return createAppViewHolder(viewGroup, i);
    }

    /**
     * Any view type not listed in the switch throws, so new AdapterItem types need a case here.
     */
    public AppViewHolder createAppViewHolder(ViewGroup viewGroup, int i)
    {
        AppViewHolder appViewHolder = null;
        BubbleTextView bubbleTextView = null;
        switch(i)
        {
            default:
                throw new RuntimeException("Unexpected view type");

            // Type 128 gets no touch, click or long-click listeners, and bindAppViewHolder has no
            // case for it.
            case 128:
                bubbleTextView = (BubbleTextView)inflater.inflate(R.layout.all_apps_icon, viewGroup, false);
                applyIconSize(bubbleTextView);
                appViewHolder = new AppViewHolder(bubbleTextView);
                break;

            case 2:
                bubbleTextView = (BubbleTextView)inflater.inflate(R.layout.all_apps_icon, viewGroup, false);
                bubbleTextView.setOnTouchListener(touchListener);
                bubbleTextView.setOnClickListener(clickListener);
                bubbleTextView.setOnLongClickListener(longClickListener);
                // Uses the system long-press timeout from the parent's context.
                bubbleTextView.setLongPressTimeout(ViewConfiguration.get(viewGroup.getContext()).getLongPressTimeout());
                bubbleTextView.setFocusable(true);
                // adjustViews runs only for the vertical grid; prediction-bar icons in case 4
                // never get it.
                if(!AllAppsLayoutConfig.isHorizontalLayout)
                    ViewUtils.adjustViews(bubbleTextView);
                applyIconSize(bubbleTextView);
                appViewHolder = new AppViewHolder(bubbleTextView);
                break;

            case 4:
                bubbleTextView = (BubbleTextView)inflater.inflate(R.layout.all_apps_prediction_bar_icon, viewGroup, false);
                bubbleTextView.setOnTouchListener(touchListener);
                bubbleTextView.setOnClickListener(clickListener);
                bubbleTextView.setOnLongClickListener(longClickListener);
                bubbleTextView.setLongPressTimeout(ViewConfiguration.get(viewGroup.getContext()).getLongPressTimeout());
                bubbleTextView.setFocusable(true);
                applyIconSize(bubbleTextView);
                appViewHolder = new AppViewHolder(bubbleTextView);
                break;

            case 64:
                // Select rows get only a long-click listener on the container; there are no touch
                // or click listeners.
                RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.all_apps_select_icon, viewGroup, false);
                relativeLayout.setOnLongClickListener(longClickListener);

                bubbleTextView = (BubbleTextView) relativeLayout.findViewById(R.id.icon);

                View selectImageView = relativeLayout.findViewById(R.id.select);

                // Forces the inflated container to VISIBLE whatever visibility its layout sets.
                if (relativeLayout.getVisibility() != View.VISIBLE) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

                relativeLayout.setFocusable(true);

                if(!AllAppsLayoutConfig.isHorizontalLayout)
                    ViewUtils.adjustViews(bubbleTextView,relativeLayout,selectImageView);
                applyIconSize(bubbleTextView);
                // The holder wraps the RelativeLayout, not the icon, so bindSelectViewHolder
                // receives a container whose contentView is not a BubbleTextView.
                appViewHolder = new AppViewHolder(relativeLayout);
                break;

            case 8:
                appViewHolder = new AppViewHolder(inflater.inflate(R.layout.all_apps_empty_search, viewGroup, false));
                break;

            case 32:
                appViewHolder = new AppViewHolder(inflater.inflate(R.layout.all_apps_search_market, viewGroup, false));
                appViewHolder.contentView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        // marketIntent and searchQuery are read when the row is clicked, so the
                        // click uses the latest query.
                        activity.startActivitySafely(view, marketIntent, searchQuery);
                    }
                });
                break;

            case 16:
                appViewHolder = new AppViewHolder(inflater.inflate(R.layout.all_apps_search_market_divider, viewGroup, false));
                break;
        }
        return appViewHolder;
    }

    private void applyIconSize(BubbleTextView bubbleTextView)
    {
        if(bubbleTextView != null && iconSize > 0)
            bubbleTextView.setIconSize(iconSize);
    }

    /**
     * The switch follows the holder's own view type, while position i indexes the data model's
     * current item list.
     */
    public void bindAppViewHolder(AppViewHolder appViewHolder, int i)
    {
        switch(appViewHolder.getItemViewType())
        {
            default:
                break;

            case 2:
                AppInfo appInfo1 = ((AdapterItem)dataSource.getAdapterItems().get(i)).appInfo;
                ((BubbleTextView)appViewHolder.contentView).applyFromAppInfo(appInfo1);
                break;

            case 4:
                AppInfo appInfo = ((AdapterItem)dataSource.getAdapterItems().get(i)).appInfo;
                ((BubbleTextView)appViewHolder.contentView).applyFromAppInfo(appInfo);
                break;

            case 64:
                bindListener.bindSelectViewHolder(appViewHolder,i);
                break;

            case 8:
                TextView textView1 = (TextView)appViewHolder.contentView;
                textView1.setText(emptySearchMessage);
                // Centered while a search filter is active; otherwise the text starts at the
                // leading edge, vertically centered.
                textView1.setGravity(dataSource.hasSearchFilter() ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
                break;

            case 32:
                TextView textView = (TextView)appViewHolder.contentView;
                // marketIntent is null until updateSearchQuery runs with a resolvable market, and
                // in that case the row is hidden with GONE.
                if(marketIntent != null)
                {
                    textView.setVisibility(View.VISIBLE);
                    textView.setContentDescription(marketMessage);
                    textView.setGravity(dataSource.hasSearchFilter() ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
                    textView.setText(marketMessage);
                } else
                {
                    textView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return dataSource.getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int i)
    {
        // The stored viewType is used as is, so it must be one of the values createAppViewHolder
        // handles.
        return ((AdapterItem)dataSource.getAdapterItems().get(i)).viewType;
    }

    private Intent createMarketSearchIntent(String s)
    {
        Uri uri = Uri.parse("market://search").buildUpon().appendQueryParameter("q", s).build();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(uri);
        return intent;
    }


    // Icons take a single span, every other row spans the full width.
    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
    {

        public GridSpanSizeLookup()
        {
            // The grid layout manager caches span indices, so getSpanSize results are reused
            // rather than recomputed for each layout pass.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int i)
        {
            int j;
            switch(((AdapterItem)dataSource.getAdapterItems().get(i)).viewType)
            {
                default:
                    j = columnCount;
                    break;

                case 2:
                case 4:
                case 128:
                case 64:
                    j = 1;
                    break;
            }
            return j;
        }
    }

    public class AppsGridLayoutManagerForHorizontal extends GridLayoutManager
    {

        public AppsGridLayoutManagerForHorizontal(Context context)
        {
            // Starts with 6 spans in horizontal orientation, not reversed; setColumnCount replaces
            // the span count.
            super(context, 6, 0, false);
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityevent)
        {
            super.onInitializeAccessibilityEvent(accessibilityevent);
            // Reports the data model's accessibility count as the item count, not the adapter's
            // row count.
            android.support.v4.view.accessibility.AccessibilityEventCompat.asRecord(accessibilityevent).setItemCount(dataSource.getAccessibilityItemCount());
        }

        @Override
        public int getRowCountForAccessibility(RecyclerView.Recycler n1, RecyclerView.State s)
        {
            // While a search filter is active, accessibility is told there are no rows.
            return dataSource.hasSearchFilter() ? 0 : super.getRowCountForAccessibility(n1, s);
        }

        @Override
        public void scrollToPosition(int i)
        {
            super.scrollToPosition(i);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerview, RecyclerView.State s, int i)
        {
            // Swaps in a scroller with a fixed duration in place of the default smooth scroll.
            HorizontalSmoothScroller smoothscroller = new HorizontalSmoothScroller(recyclerview.getContext());
            smoothscroller.setTargetPosition(i);
            startSmoothScroll(smoothscroller);
        }

        private class HorizontalSmoothScroller extends LinearSmoothScroller
        {

            public PointF computeScrollVectorForPosition(int i)
            {
                // Takes its direction from the enclosing horizontal layout manager.
                return AppsGridLayoutManagerForHorizontal.this.computeScrollVectorForPosition(i);
            }

            protected int calculateTimeForScrolling(int i)
            {
                // Returns 200 whatever pixel distance i is passed in.
                return 200;
            }

            public HorizontalSmoothScroller(Context context)
            {
                super(context);
            }
        }

    }

    public class AppsGridLayoutManager extends GridLayoutManager
    {

        public AppsGridLayoutManager(Context context)
        {
            // One span, vertical orientation, not reversed, until setColumnCount sets the span
            // count.
            super(context, 1, 1, false);
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityevent)
        {
            super.onInitializeAccessibilityEvent(accessibilityevent);
            android.support.v4.view.accessibility.AccessibilityEventCompat.asRecord(accessibilityevent).setItemCount(dataSource.getAccessibilityItemCount());
        }

        @Override
        public int getRowCountForAccessibility(RecyclerView.Recycler n1, RecyclerView.State s)
        {
            // Matches the horizontal manager: no rows are reported to accessibility during a
            // filtered search.
            return dataSource.hasSearchFilter() ? 0 : super.getRowCountForAccessibility(n1, s);
        }
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder
    {
        public View contentView;

        public AppViewHolder(View view)
        {
            super(view);
            // Holds the same view as itemView; bind code casts it to the type its view type
            // inflated.
            contentView = view;
        }
    }

}
