/*
 * Scrolls the all-apps list and keeps its side indicators in step with the scroll. Each scroll,
 * each layout and each jump to the top run onListScrolled. It either moves the scrollbar thumb
 * down the right edge by the vertical scroll progress, or works out the page nearest the view's
 * centre and passes a changed page to the AllAppsGridAdapter. The fast scroller's section queries
 * all go through getSectionAtProgress, which reads the sections from the data model set by setApps
 * and finds none while a search filter is on.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.calvizo.launcher.grid.GridMetrics;
import com.calvizo.launcher.ui.allapps.adapter.SectionHeader;
import com.calvizo.launcher.ui.view.BaseRecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * The all-apps list. In the sectioned list the fast scroller's side index jumps to a section;
 * in the paged layout the current page is handed to the adapter's page dots.
 */
public class AllAppsRecyclerView extends BaseRecyclerView {
    private AllAppsDataModel apps;
    private int numAppsPerRow;
    private int numAppsPerColumn;
    /**
     * -1 means no page yet, so the first page worked out always differs from it and is passed to
     * the adapter.
     */
    private int currentPage = -1;

    public AllAppsRecyclerView(Context context) {
        this(context, null);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onListScrolled();
            }
        });
    }

    public void setApps(AllAppsDataModel apps) {
        this.apps = apps;
    }

    /**
     * Keeps enough recycled icons for the rows of one screen.
     */
    public void setNumAppsPerRow(GridMetrics gridMetrics, int numAppsPerRow) {
        this.numAppsPerRow = numAppsPerRow;
        int rows = Math.max(1, gridMetrics.allAppsRows);
        // View types 2 and 64 each keep up to rows × numAppsPerRow spare views; 5 rows of 4 keep
        // 20, and zero rows count as one.
        getRecycledViewPool().setMaxRecycledViews(2, rows * numAppsPerRow);
        getRecycledViewPool().setMaxRecycledViews(64, rows * numAppsPerRow);
    }

    public void setNumAppsPerColumn(int numAppsPerColumn) {
        this.numAppsPerColumn = numAppsPerColumn;
    }

    public void updateBackgroundPadding(Rect padding) {
        backgroundPadding.set(padding);
    }

    public void scrollToTop() {
        scrollToPosition(0);
        // Cleared so that page 0 is handed to the adapter again even when it was already the
        // current page.
        currentPage = -1;
        onListScrolled();
    }

    /**
     * Back to the top with no popup.
     */
    public void reset() {
        scrollbar.hidePopup();
        scrollToTop();
    }

    /**
     * The results are shown from their start.
     */
    public void onSearchResultsChanged() {
        scrollToTop();
    }

    private void onListScrolled() {
        if (AllAppsLayoutConfig.isHorizontalLayout) {
            // The thumb follows the scroll along the right edge.
            int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
            // An empty range gives 0 rather than a division by zero; with a range of 1000 and an
            // offset of 250 the progress is 0.25.
            float progress = range <= 0 ? 0f : (float) computeVerticalScrollOffset() / range;
            int top = backgroundPadding.top;
            int available = getHeight() - backgroundPadding.top - backgroundPadding.bottom
                    - scrollbar.getThumbHeight();
            // The thumb's top moves down from the top padding by the free height times the
            // progress: 800 free at 0.25 puts it 200 below.
            scrollbar.moveThumb(getWidth() - getMaxScrollbarWidth(),
                    top + (int) (Math.max(0, available) * progress));
        } else if (getWidth() > 0 && getAdapter() instanceof AllAppsGridAdapter) {
            // Adding half the width rounds to the page whose centre is nearest: width 1000 and
            // offset 1600 give (1600 + 500) / 1000 = 2.
            int page = (computeHorizontalScrollOffset() + getWidth() / 2) / getWidth();
            if (page != currentPage) {
                currentPage = page;
                ((AllAppsGridAdapter) getAdapter()).updateSection(page);
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        onListScrolled();
    }

    /**
     * The side index spaces the sections evenly, so the progress picks the section at the same
     * share of the list; the list then starts at that section's first item.
     */
    @Override
    public String scrollToPositionAtProgress(float progress) {
        SectionHeader section = getSectionAtProgress(progress);
        if (section == null || section.item == null) {
            return "";
        }
        // Offset 0 puts the section's first item at the top, while plain scrollToPosition only
        // brings it into view.
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(section.item.position, 0);
        } else {
            scrollToPosition(section.item.position);
        }
        return section.name;
    }

    @Override
    public List<SectionHeader> getSectionsList() {
        if (apps == null || apps.hasSearchFilter()) {
            return null;
        }
        return apps.getFastScrollSections();
    }

    @Override
    public List<String> getSectionsAtProgress(float progress) {
        SectionHeader section = getSectionAtProgress(progress);
        return section == null ? null : Collections.singletonList(section.name);
    }

    private SectionHeader getSectionAtProgress(float progress) {
        List<SectionHeader> sections = getSectionsList();
        if (sections == null || sections.isEmpty()) {
            return null;
        }
        // Progress is clamped to 0..1 and scaled by the count; with 26 sections 0.5 gives 13, and
        // 1.0 gives 26, which the next line clamps to 25.
        int index = (int) (Math.max(0f, Math.min(1f, progress)) * sections.size());
        return sections.get(Math.min(sections.size() - 1, index));
    }
}
