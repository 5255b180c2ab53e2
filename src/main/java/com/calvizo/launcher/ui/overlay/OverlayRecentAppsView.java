/*
 * Inflates the recent-apps panel: a horizontal list of apps with an empty-state text, a round
 * progress button for clearing, and a usage line with used and total sizes. Callers supply the
 * adapter, the click listeners and the progress values, and each progress setter redraws the
 * button at once.
 */
package com.calvizo.launcher.ui.overlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.framework.util.SizeFormatter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.view.RoundDrawableProgressBar;

public class OverlayRecentAppsView extends LinearLayout {

    private View emptyContainer;
    private TextView emptyText;
    private RecyclerView appList;

    private View clearContainer;
    private RoundDrawableProgressBar clearButton;

    private View usageContainer;
    private TextView usageText;

    public OverlayRecentAppsView(Context context) {
        this(context, null);
    }

    public OverlayRecentAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayRecentAppsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_overlay_recent_apps, this, true);
        setClickable(false);
        initViews();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // One listener serves both the empty area and the usage area; the clear button gets its
        // own through setClearListener, and the list and clear container get none here.
        emptyContainer.setOnClickListener(l);
        usageContainer.setOnClickListener(l);
    }

    public void setAdapter(RecentAppsAdapter adapter) {
        appList.setAdapter(adapter);
    }

    public void setClearListener(View.OnClickListener clearListener) {
        clearButton.setOnClickListener(clearListener);
    }

    public final void setUsage(long used, long total) {
        // Both sizes go through SizeFormatter.format with the same flag and fill the two
        // placeholders of recent_apps_usage_text, used first.
        usageText.setText(getResources().getString(R.string.recent_apps_usage_text,
                SizeFormatter.format(used, true),
                SizeFormatter.format(total, true)));
    }

    /**
     * Hides the list and shows the text; nothing in this class shows the list again.
     */
    public final void showEmptyState() {
        appList.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }
    public void initProgress() {
        // Resets the bar colours from resources and the progress to 0, then invalidates so the
        // button redraws.
        clearButton.setReachedBarColor(ContextCompat.getColor(getContext(), R.color.overlay_recent_apps_color_progressbar_reached));
        clearButton.setUnreachedBarColor(ContextCompat.getColor(getContext(), R.color.overlay_recent_apps_color_progressbar_unreached));
        clearButton.setProgress(0);
        clearButton.invalidate();
    }

    public void setProgressFull() {
        clearButton.setProgress(100);
        clearButton.invalidate();
    }

    public void setProgress(int progress) {
        // Passes the value through unchanged; no range check is done here.
        clearButton.setProgress(progress);
        clearButton.invalidate();
    }

    private void initViews() {
        emptyContainer = findViewById(R.id.recent_apps_empty_container);
        emptyContainer.setClickable(true);
        emptyText = (TextView) findViewById(R.id.recent_apps_empty_text);
        appList = (RecyclerView) findViewById(R.id.recent_apps_list);
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip resizing it.
        appList.setHasFixedSize(true);
        // one horizontal row
        appList.setLayoutManager(new NoPredictStaggeredGridLayoutManager(1, 0));

        clearContainer = findViewById(R.id.recent_apps_clear_container);
        clearContainer.setClickable(true);
        clearButton = (RoundDrawableProgressBar) findViewById(R.id.recent_apps_clear_button);
        clearButton.setClickable(true);

        usageContainer = findViewById(R.id.recent_apps_usage_container);
        usageContainer.setClickable(true);
        usageText = (TextView) findViewById(R.id.recent_apps_usage_text);
    }
}
