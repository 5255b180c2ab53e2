/*
 * Derives launcher layout sizes from a LauncherConfig, screen bounds and resources, then applies
 * them to the launcher's views. The constructor reads fixed dimensions, picks the grid size for
 * the orientation and runs updateSizes, which sizes icons, text, cells, the hotseat and the search
 * bar; updateAllAppsButton comes after it because it reads iconSpace. The Rect getters build the
 * search-bar and workspace areas from those fields in three branches: landscape with a transposed
 * hotseat, tablet, or phone. applyLayout pushes the results onto the views, and
 * updateAllAppsColumns is not called by the constructor.
 */
package com.calvizo.launcher.grid;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.ui.allapps.AllAppsLayoutConfig;
import com.calvizo.launcher.ui.view.PagedView;
import com.calvizo.launcher.util.AppConfig;

public final class GridMetrics {

    public final LauncherConfig deviceProfile;
    public final boolean isLandscape;
    public final boolean isPhone;
    public final boolean isTablet;
    public final boolean isLargeTablet;
    /**
     * Read from resources; together with isLandscape it decides the transposed layout, which puts
     * the hotseat on the side.
     */
    public final boolean hotseatTransposed;
    public final int gridWidth;
    public final int gridHeight;
    public final int availableWidth;
    public final int availableHeight;
    /**
     * Default widget padding from AppWidgetHostView; the phone layouts subtract it from
     * pagePadding at each side.
     */
    public final Rect widgetPadding;
    public final int edgeMargin;
    public final int minCellWidth;
    public final int allAppsCellWidth;
    public int allAppsRows;
    public int allAppsColumns;
    public int cellWidth;
    public int cellHeight;
    public int iconSize;
    public int iconPadding;
    public int workspaceCellWidth;
    public int workspaceCellHeight;
    public int hotseatIconWidth;
    public int hotseatIconHeight;
    public int edgeOffset;
    public int dragRegionWidth;
    public int iconSpace;
    public int iconTextSize;
    public int iconTextGap;
    public int allAppsColumnsMin;
    public int allAppsButtonSize;
    private int pagePadding;
    private final int pageIndicatorHeight;
    private final int pageSpacing;
    private final int overviewMinZoneHeight;
    private final int overviewMaxZoneHeight;
    private final int overviewBarItemWidth;
    private final int overviewBarSpacerWidth;
    private final float overviewIconZonePercent;
    /**
     * Ratio of the dragged icon to the resting icon, above 1 when the dragViewScale dimension is
     * positive; the tablet workspace padding widens by half of the excess.
     */
    private float dragViewScale;

    private int hotseatSize;
    private int searchBarMaxWidth;
    private int searchBarHeight;

    public GridMetrics(Context context, LauncherConfig deviceProfile, Point smallSideInLowBound, Point largeSideInHightBound, int awidth, int aheight, boolean isLandscape) {
        this.deviceProfile = deviceProfile;
        this.isLandscape = isLandscape;

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        this.isTablet = res.getBoolean(R.bool.is_tablet);
        this.isLargeTablet = res.getBoolean(R.bool.is_large_tablet);
        this.isPhone = !isTablet && !isLargeTablet;
        this.hotseatTransposed = res.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);

        this.widgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context,
                new ComponentName(context.getPackageName(), getClass().getName()), null);

        this.edgeMargin = res.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        // Phone layouts inset the search bar and workspace by this at each side, less the widget
        // padding.
        this.pagePadding = 2 * edgeMargin;

        this.pageIndicatorHeight = res.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);
        this.pageSpacing = res.getDimensionPixelSize(R.dimen.dynamic_grid_workspace_page_spacing);

        this.overviewMinZoneHeight = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_min_icon_zone_height);
        this.overviewMaxZoneHeight = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_max_icon_zone_height);
        this.overviewBarItemWidth = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_item_width);
        this.overviewBarSpacerWidth = res.getDimensionPixelSize(R.dimen.dynamic_grid_overview_bar_spacer_width);
        // An integer percent turned into a fraction, so 30 gives 0.3 of the grid height for the
        // overview bar.
        this.overviewIconZonePercent = (float) res.getInteger(R.integer.config_dynamic_grid_overview_icon_zone_percentage) / 100.0F;

        this.iconPadding = res.getDimensionPixelSize(R.dimen.dynamic_grid_icon_drawable_padding);

        this.minCellWidth = AppConfig.dpToPx(deviceProfile.iconTextSize, dm);
        this.allAppsCellWidth = AppConfig.dpToPx(deviceProfile.iconSize, dm);
        this.availableWidth = awidth;
        this.availableHeight = aheight;

        // Landscape takes its width from the large-side bound's x and its height from the
        // small-side bound's y, and portrait does the reverse; in portrait, 720 and 1280 give a
        // 720 by 1280 grid.
        if (isLandscape) {
            this.gridWidth = largeSideInHightBound.x;
            this.gridHeight = smallSideInLowBound.y;
        } else {
            this.gridWidth = smallSideInLowBound.x;
            this.gridHeight = largeSideInHightBound.y;
        }

        // updateAllAppsButton reads iconSpace, which updateSizes sets, so the order matters.
        updateSizes(dm, res);
        updateAllAppsButton(context);
    }

    private void updateAllAppsButton(Context context) {
        // For example, 25 percent padding gives 0.75, so an iconSpace of 96 px yields a 72 px
        // button.
        float scale = 1.0F - (float) context.getResources().getInteger(R.integer.config_allAppsButtonPaddingPercent) / 100.0F;
        this.allAppsButtonSize = (int) ((float) this.iconSpace * scale);
    }

    private void updateSizes(DisplayMetrics dm, Resources resources) {
        float scale = 1.0F;
        int textPadding = this.iconPadding;

        // The first pass at full scale fills cellHeight, searchBarHeight and hotseatSize, which
        // the fit check and getWorkspacePadding below read.
        this.updateSizesForScale(scale, textPadding, resources, dm);
        // The height all rows need at full size; for example, 5 rows of 100 px cells need 500 px.
        float cellHeight = (float) (this.cellHeight * this.deviceProfile.rowCount);

        Rect rect = this.getWorkspacePadding(false);
        int hSpace = this.gridHeight - rect.top - rect.bottom;

        // Rows don't fit: shrink everything and drop the text padding
        if (cellHeight > (float) hSpace) {
            textPadding = 0;
            // With 500 px needed and 400 px free, this gives a scale of 0.8 for the second pass.
            scale = (float) hSpace / cellHeight;
        }

        // Always runs, even when the rows fit and the scale stays 1, so this pass leaves the final
        // values.
        this.updateSizesForScale(scale, textPadding, resources, dm);
    }

    private void updateSizesForScale(float scale, int textPadding, Resources resources, DisplayMetrics dm) {
        // Icon, label and hotseat sizes are the profile's dp or sp values in pixels, times the
        // scale, truncated to int.
        this.iconSize = (int) (scale * (float) AppConfig.dpToPx(this.deviceProfile.iconSize, dm));
        this.iconTextSize = (int) (scale * (float) AppConfig.spToPx(this.deviceProfile.iconTextSize, dm));
        this.iconTextGap = textPadding;
        this.iconSpace = (int) (scale * (float) AppConfig.dpToPx(this.deviceProfile.hotseatIconSize, dm));
        this.searchBarMaxWidth = Math.min(this.availableWidth, resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_max_width));
        // Includes the top padding, so this value is where the search bar's bottom edge sits.
        this.searchBarHeight = this.getTopPadding() + resources.getDimensionPixelSize(R.dimen.dynamic_grid_search_bar_height);

        Paint textPaint = new Paint();
        textPaint.setTextSize(iconTextSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        this.cellWidth = this.iconSize;
        // Font metrics top is negative and bottom positive, so their difference, rounded up, is
        // one label line; icon 96, gap 8 and 30.2 px of text give 135.
        this.cellHeight = this.iconSize + this.iconTextGap + (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        // For example, a 100 px icon with a 10 px dimension gives 1.1.
        this.dragViewScale = (float) (this.iconSize + resources.getDimensionPixelSize(R.dimen.dragViewScale)) / (float) this.iconSize;
        this.hotseatSize = this.iconSize + 4 * this.edgeMargin;
        this.hotseatIconWidth = this.iconSize;
        this.hotseatIconHeight = this.iconSize;
        this.workspaceCellWidth = this.cellWidth + 4 * this.edgeMargin;
        this.workspaceCellHeight = this.cellHeight + 2 * this.edgeMargin;
        this.edgeOffset = -this.edgeMargin;
        // edgeOffset is minus edgeMargin, so the drag region is the icon plus one edge margin on
        // each side; for example, 96 + 2 x 8 = 112.
        this.dragRegionWidth = this.iconSize + -this.edgeOffset * 2;
    }

    public void updateAllAppsColumns(Resources resources, int width) {

        int startMargin = resources.getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);
        int widthGap = resources.getDimensionPixelSize(R.dimen.all_apps_icon_width_gap);
        // A width of zero or less falls back to the grid width.
        if (width <= 0) {
            width = gridWidth;
        }
        // For example, width 1080, start margin 40, cell 144 and gap 16 give 1040 / 160 = 6
        // columns.
        int columns = (width - startMargin) / (allAppsCellWidth + widthGap);
        int expecetdCols = resources.getInteger(R.integer.all_apps_expected_cols);
        if (columns > expecetdCols) {
            // If there are more columns than expected, they are counted again with the gap
            // doubled; with 5 expected, the example above becomes 1040 / 176 = 5.
            columns = (width - startMargin) / (allAppsCellWidth + (widthGap << 1));
        }

        if (AllAppsLayoutConfig.isVerticalLayout) {
            columns++;
        }
        // allAppsColumnsMin is the count raised to the profile's minimum, while allAppsColumns
        // keeps the raw count.
        int columnMin = Math.max(deviceProfile.minAllAppsColumns, columns);
        this.allAppsColumns = columns;
        this.allAppsRows = deviceProfile.rowCount;
        this.allAppsColumnsMin = columnMin;
    }

    private int getTopPadding() {
        // Tablets that are not transposed get four edge margins above the search bar, and every
        // other case gets two.
        return this.isTablet && !this.isTransposed() ? 4 * this.edgeMargin : 2 * this.edgeMargin;
    }

    public Rect getSearchBarBounds(boolean isRtl) {
        Rect bounds = new Rect();
        // Transposed: the bar is a vertical strip searchBarHeight wide at the left edge, or at the
        // right edge in RTL, inset by edgeMargin at top and bottom.
        if (this.isLandscape && this.hotseatTransposed) {
            if (isRtl) {
                bounds.set(this.gridWidth - this.searchBarHeight, this.edgeMargin, this.gridWidth, this.gridHeight - this.edgeMargin);
            } else {
                bounds.set(0, this.edgeMargin, this.searchBarHeight, this.gridHeight - this.edgeMargin);
            }
        } else if (this.isTablet) {
            // Splits what the long side leaves after the margins and the cell columns into
            // (columns + 1) x 2 parts; for example, (1280 - 16 - 5 x 96) / 12 = 65.
            int padding = (this.getLongSide() - this.edgeMargin * 2 - this.deviceProfile.columnCount * this.cellWidth) / ((this.deviceProfile.columnCount + 1) * 2);
            bounds.set(this.edgeMargin + padding, this.getTopPadding(), this.gridWidth - (padding + this.edgeMargin), this.searchBarHeight);
        } else {
            bounds.set(this.pagePadding - this.widgetPadding.left, this.getTopPadding(), this.gridWidth - (this.pagePadding - this.widgetPadding.right), this.searchBarHeight);
        }

        return bounds;
    }

    public Rect getWorkspacePadding(boolean isRtl) {
        Rect searchBarBounds = getSearchBarBounds(isRtl);
        Rect padding = new Rect();
        // Transposed: the search bar's width pads one side and the hotseat pads the other, swapped
        // in RTL, with edgeMargin at top and bottom.
        if (this.isLandscape && this.hotseatTransposed) {
            if (isRtl) {
                padding.set(this.hotseatSize, this.edgeMargin, searchBarBounds.width(), this.edgeMargin);
            } else {
                padding.set(searchBarBounds.width(), this.edgeMargin, this.hotseatSize, this.edgeMargin);
            }
        } else if (this.isTablet) {
            // Half of the drag scale's excess widens the cell area, so a scale of 1.1 gives 1.05.
            float extraSpaceFactor = 1.0F + (this.dragViewScale - 1.0F) / 2.0F;
            int longSide = getLongSide();
            int shortSide = getShortSide();

            int topPadding = searchBarBounds.bottom;
            int bottomPadding = this.hotseatSize + this.pageIndicatorHeight;
            float extraSpace = extraSpaceFactor * this.deviceProfile.columnCount * this.cellWidth;
            // Whatever the long side leaves after the widened cell area, clamped at zero, is split
            // evenly between left and right.
            int leftRightPadding = Math.max(0, longSide - (int) (extraSpace + (float) (this.deviceProfile.columnCount * this.cellWidth)));
            int sidePadding = leftRightPadding / 2;

            // The height left after the bars and rowCount x 2 cell heights, clamped at zero, is
            // split half above and half below the rows.
            int availableHeight = Math.max(0, shortSide - topPadding - bottomPadding - (this.deviceProfile.rowCount * 2) * this.cellHeight);

            padding.set(sidePadding, topPadding + availableHeight / 2, sidePadding, availableHeight / 2 + bottomPadding);
        } else {
            padding.set(this.pagePadding - this.widgetPadding.left, searchBarBounds.bottom, this.pagePadding - this.widgetPadding.right, this.hotseatSize + this.pageIndicatorHeight);
        }

        return padding;
    }

    private int getPageSpacing(boolean isRtl) {
        // Outside the transposed and large-tablet cases, pages sit at least twice the workspace's
        // left padding apart.
        if ((!this.isLandscape || !this.hotseatTransposed) && !this.isLargeTablet) {
            Rect padding = this.getWorkspacePadding(isRtl);
            return Math.max(this.pageSpacing, 2 * padding.left);
        } else {
            return this.pageSpacing;
        }
    }

    public int getOverviewIconZoneHeight() {
        int iconZoneHeight = (int) (overviewIconZonePercent * (float) this.gridHeight);
        // Clamps the percentage share of the grid height between the min and the max; for example,
        // 0.3 x 1280 = 384, and a 200 max gives 200.
        return Math.min(overviewMaxZoneHeight, Math.max(overviewMinZoneHeight, iconZoneHeight));
    }

    public Rect getAllAppsBounds() {
        // The hotseat strip lies along the right edge when transposed and along the bottom
        // otherwise, and its open side extends to Integer.MAX_VALUE.
        return isTransposed() ?
                new Rect(this.gridWidth - hotseatSize, 0, Integer.MAX_VALUE, gridHeight) :
                new Rect(0, this.gridHeight - hotseatSize, gridWidth, Integer.MAX_VALUE);
    }

    public static int getCellsForWidth(int width, int cellWidth) {
        return width / cellWidth;
    }

    public static int getCellsForHeight(int height, int cellHeight) {
        return height / cellHeight;
    }

    public boolean isTransposed() {
        return this.isLandscape && this.hotseatTransposed;
    }

    public boolean isTabletLayout() {
        return this.isTransposed() || this.isLargeTablet;
    }

    private int countVisibleChildren(ViewGroup parent) {
        int visibleCount = 0;

        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                ++visibleCount;
            }
        }

        return visibleCount;
    }

    public void applyLayout(LauncherActivity activity) {
        boolean transposed = isTransposed();
        boolean isRtl = AppConfig.isRtl(activity.getResources());

        View dragLayer = activity.getSearchBar();
        // Each view laid out here must sit in a FrameLayout, since its layout params are cast to
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dragLayer.getLayoutParams();
        // Transposed: the bar becomes a left column searchBarHeight wide, and its inner drag
        // target bar is stacked vertically at the top.
        if (transposed) {
            lp.gravity = Gravity.LEFT;
            lp.width = searchBarHeight;
            LinearLayout searchBar = (LinearLayout) dragLayer.findViewById(R.id.drag_target_bar);
            searchBar.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams glp = (FrameLayout.LayoutParams) searchBar.getLayoutParams();
            glp.gravity = Gravity.TOP;
            glp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lp.gravity = Gravity.TOP;
            // Otherwise the bar is a top row searchBarHeight tall, and its inner bar is capped at
            // searchBarMaxWidth.
            lp.height = searchBarHeight;

            LinearLayout searchBar = (LinearLayout) dragLayer.findViewById(R.id.drag_target_bar);
            searchBar.getLayoutParams().width = searchBarMaxWidth;
        }
        dragLayer.setLayoutParams(lp);

        PagedView workspace = (PagedView) activity.findViewById(R.id.workspace);
        lp = (FrameLayout.LayoutParams) workspace.getLayoutParams();
        lp.gravity = Gravity.CENTER;

        Rect padding = getWorkspacePadding(isRtl);
        workspace.setLayoutParams(lp);
        workspace.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        workspace.setPageSpacing(getPageSpacing(isRtl));

        View hotseat = activity.findViewById(R.id.hotseat);
        lp = (FrameLayout.LayoutParams) hotseat.getLayoutParams();
        if (transposed) {
            lp.gravity = Gravity.RIGHT;
            lp.width = hotseatSize;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;

            View layout = hotseat.findViewById(R.id.layout);
            layout.setPadding(0, this.edgeMargin * 2, 0, this.edgeMargin * 2);
        } else if (isTablet) {
            lp.gravity = Gravity.BOTTOM;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = hotseatSize;

            // The tablet hotseat lines up with the workspace: its side padding adds edgeMargin to
            // the workspace's side padding.
            int padddl = edgeMargin + padding.left;
            int padddr = edgeMargin;
            hotseat.setPadding(padddl, 0, padding.right + padddr, this.edgeMargin * 2);
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = hotseatSize;
            View layout = hotseat.findViewById(R.id.layout);
            layout.setPadding(edgeMargin * 2, 0, edgeMargin * 2, 0);
        }
        hotseat.setLayoutParams(lp);
        View pageIndicator = activity.findViewById(R.id.page_indicator);
        if (pageIndicator != null) {
            // The page indicator is hidden beside a transposed hotseat; otherwise a bottom margin
            // of hotseatSize centres it just above the hotseat.
            if (transposed) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                lp = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
                lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.bottomMargin = hotseatSize;
                pageIndicator.setLayoutParams(lp);
            }
        }

        ViewGroup overviewBar = activity.getOverviewPanel();
        if (overviewBar != null) {
            int overviewIconZoneHeight = getOverviewIconZoneHeight();
            lp = (FrameLayout.LayoutParams) overviewBar.getLayoutParams();
            lp.gravity = Gravity.BOTTOM|Gravity.CENTER;
            int visibleCount = this.countVisibleChildren(overviewBar);
            int itemsWidth = this.overviewBarItemWidth * visibleCount;
            // Items plus one spacer between each pair, capped at the grid width; for example, 3
            // items of 100 px with 20 px spacers make 340 px.
            int overviewBarWidth = itemsWidth + this.overviewBarSpacerWidth * (visibleCount - 1);
            lp.width = Math.min(this.gridWidth, overviewBarWidth);
            lp.height = overviewIconZoneHeight;
            overviewBar.setLayoutParams(lp);
            View previousVisibleChild = null;
            // Spreads the width left after the items evenly between visible items: 340 px over 300
            // px gives 20 px each, and a 320 px cap gives 10.
            if (lp.width > itemsWidth && visibleCount > 1) {
                int spacing = (lp.width - itemsWidth) / (visibleCount - 1);

                for (int i = 0; i < overviewBar.getChildCount(); ++i) {
                    // The margin goes on a visible child once the loop reaches the next visible
                    // child, so the last visible child gets none. RTL uses the left margin instead
                    // of the right.
                    if (previousVisibleChild != null && overviewBar.getChildAt(i).getVisibility() != View.GONE) {

                        ViewGroup.MarginLayoutParams childLp = (ViewGroup.MarginLayoutParams) previousVisibleChild.getLayoutParams();
                        if (isRtl) {
                            childLp.leftMargin = spacing;
                        } else {
                            childLp.rightMargin = spacing;
                        }
                        previousVisibleChild.setLayoutParams(childLp);
                        previousVisibleChild = null;
                    }

                    View child = overviewBar.getChildAt(i);
                    if (child.getVisibility() != View.GONE) {
                        previousVisibleChild = child;
                    }
                }
            }
        }

    }

    private int getLongSide() {
        // In landscape this returns the larger of the available width and height, and in portrait
        // the smaller; getShortSide returns the other one.
        return this.isLandscape ? Math.max(this.availableWidth, this.availableHeight) : Math.min(this.availableWidth, this.availableHeight);
    }

    private int getShortSide() {
        return this.isLandscape ? Math.min(this.availableWidth, this.availableHeight) : Math.max(this.availableWidth, this.availableHeight);
    }
}
