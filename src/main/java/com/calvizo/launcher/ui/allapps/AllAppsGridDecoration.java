/*
 * Draws section decorations and a page indicator beneath the all-apps grid items, and sets
 * per-item horizontal insets. With AllAppsLayoutConfig.showDividers, onDraw walks the visible
 * children. At each one that begins a run of section items, it draws a rounded pill with the
 * section name (a scaled bitmap for "&"), pins the pill while the section scrolls, fades it as the
 * section ends, and draws a divider at header items. Otherwise it draws one dot per page.
 * getItemOffsets derives insets from an item's place within a page, and the setters store column
 * count, page info, current page and direction for later draws and layouts.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.ui.allapps.adapter.AdapterItem;
import com.calvizo.launcher.ui.allapps.adapter.AllAppsPageInfo;
import com.calvizo.launcher.ui.allapps.adapter.SectionInfo;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.ui.view.BubbleTextView;

import java.util.HashMap;
import java.util.List;

public class AllAppsGridDecoration extends RecyclerView.ItemDecoration {
    /**
     * Only measured, to size every pill to at least the largest width or height among these
     * letters.
     */
    final String[] sectionLabels = {"W", "G", "H", "M", "Q"};
    int sectionYOffset;
    private final int labelPadding = 20;
    boolean isRtl;
    protected int currentPage = 0;
    protected AllAppsPageInfo pageInfo = AllAppsPageInfo.DEFAULT;
    private int sectionStartMargin;
    /**
     * Corner radius in pixels, used for both axes of the pill.
     */
    private int cornerRadius = 10;
    private Resources resources;
    /**
     * Maps label text to measured size; entries are never removed, and they stay valid because
     * textPaint's text size is set only in the constructor.
     */
    private HashMap<String, PointF> textBoundsCache = new HashMap<>();
    /**
     * Scratch rect overwritten by each uncached measurement.
     */
    private Rect textBounds = new Rect();
    Paint textPaint;
    int cellWidth;
    int cellGap;
    int gridGutter;
    int predictIconOffset;
    Paint predictDividerPaint;
    Paint dividerPaint;
    Paint indicatorPaint;
    Paint sectionBgPaint;
    protected int smallDotSize;
    protected int bigDotSize;
    protected int dotGap;
    protected int dotMarginBottom;
    private AllAppsDataModel dataModel;
    private Rect contentPadding;
    private int numColumns;
    /**
     * Decoded on a pool thread; until then it is null and "&" labels draw nothing.
     */
    private Bitmap fastScrollIcon;
    private static final String TAG = AllAppsGridDecoration.class.getSimpleName();

    public AllAppsGridDecoration(LauncherActivity activity, AllAppsDataModel dataModel, Rect contentPadding) {
        resources = activity.getResources();
        this.dataModel = dataModel;
        this.contentPadding = contentPadding;

        // Read once, from showDividers as it stands at construction; later layout switches do not
        // change it.
        sectionStartMargin = resources.getDimensionPixelSize(AllAppsLayoutConfig.showDividers ? R.dimen.all_apps_grid_view_start_margin : R.dimen.all_apps_grid_view_start_margin_for_horizontal_orientation);
        sectionYOffset = resources.getDimensionPixelSize(R.dimen.all_apps_grid_section_y_offset);

        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(AppConfig.dpToPx(1.0F, resources.getDisplayMetrics()));
        dividerPaint.setColor(resources.getColor(R.color.all_apps_grid_section_divider_color));
        dividerPaint.setFlags(Paint.FILTER_BITMAP_FLAG);

        predictDividerPaint = new Paint();
        predictDividerPaint.setStrokeWidth(AppConfig.dpToPx(1.0F, resources.getDisplayMetrics()));
        predictDividerPaint.setColor(resources.getColor(R.color.all_apps_grid_predict_divider_color));
        predictDividerPaint.setAntiAlias(true);

        // Half the difference of the two paddings, e.g. 8 px icon padding and 4 px prediction
        // padding give 2.
        predictIconOffset = ((-resources.getDimensionPixelSize(R.dimen.all_apps_prediction_icon_bottom_padding)) + resources.getDimensionPixelSize(R.dimen.all_apps_icon_top_bottom_padding)) / 2;

        gridGutter = AllAppsLayoutConfig.getGutterWidth((Context) activity);
        cellWidth = AllAppsLayoutConfig.getCellWidth((Context) activity);
        cellGap = AllAppsLayoutConfig.getCellGap((Context) activity);

        textPaint = new Paint();
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.all_apps_grid_section_text_size));
        textPaint.setColor(resources.getColor(R.color.all_apps_grid_section_text_color));
        textPaint.setAntiAlias(true);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(resources.getColor(R.color.all_apps_horizontal_orientation_indicator_color));
        indicatorPaint.setAntiAlias(true);

        sectionBgPaint = new Paint();
        sectionBgPaint.setStyle(Paint.Style.FILL);
        sectionBgPaint.setColor(resources.getColor(R.color.all_apps_grid_section_text_bg_color));
        sectionBgPaint.setAntiAlias(true);


        // Decoding runs off the calling thread; onDraw checks for null before using the bitmap.
        ThreadPools.runOnCachedPool(new Runnable() {
            @Override
            public void run() {
                fastScrollIcon = BitmapFactory.decodeResource(resources, R.drawable.fast_scroll_predicted_apps_recent_icon);
            }
        });

        // getDimensionPixelOffset truncates to whole pixels rather than rounding.
        smallDotSize = resources.getDimensionPixelOffset(R.dimen.all_apps_horizontal_orientation_indicator_small_dot_size);
        bigDotSize = resources.getDimensionPixelOffset(R.dimen.all_apps_horizontal_orientation_indicator_big_dot_size);
        dotGap = resources.getDimensionPixelOffset(R.dimen.all_apps_horizontal_orientation_indicator_dot_gap);
        dotMarginBottom = resources.getDimensionPixelOffset(R.dimen.all_apps_horizontal_orientation_indicator_margin_bottom);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setPageInfo(AllAppsPageInfo pageInfo) {
        // Null falls back to DEFAULT so the indicator and offset code can read its fields without
        // checks.
        if (pageInfo == null) {
            pageInfo = AllAppsPageInfo.DEFAULT;
        }
        this.pageInfo = pageInfo;
        ConsolePrinter.printObjects(TAG, "layout page essentials:", pageInfo.pageCount);
    }

    public AllAppsPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setCurrentPage(int currentPage) {
        ConsolePrinter.printObjects(TAG, "set current page", currentPage);
        this.currentPage = currentPage;
    }

    public void setRtl(boolean rtl) {
        this.isRtl = rtl;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // No decorations while the model has a search filter or before setNumColumns, which also
        // keeps the modulo by numColumns below from dividing by zero.
        if (!this.dataModel.hasSearchFilter() && this.numColumns != 0) {
            List<AdapterItem> items = this.dataModel.getAdapterItems();
            // Section pills and dividers also need a positive start margin to sit in.
            boolean showSectionDecorations = this.sectionStartMargin > 0 && AllAppsLayoutConfig.showDividers;
            int nChildren = parent.getChildCount();
            int lastBaseline = 0;
            int lastLabelYEnd = 0;
            String[] labels = this.sectionLabels;
            float sectionHeight = 0.0f;
            for (String sectionLabel : labels) {
                // With cached sizes, sectionHeight ends as the largest width or height among the
                // sample letters.
                sectionHeight = Math.max(sectionHeight, Math.max(this.measureLabel(sectionLabel).x, this.measureLabel(sectionLabel).y));
            }
            // Null for an empty list, in which case no label equals it.
            String lastSectionName = items.size() != 0 ? items.get(0).sectionInfo.footer.sectionName : null;

            if (!AllAppsLayoutConfig.showDividers) {
                // Indicator mode draws the dots and no section labels.
                drawPageIndicator(c, parent);
            } else {
                for (int i = 0; i < nChildren; i++) {
                    View child = parent.getChildAt(i);
                    AllAppsGridAdapter.AppViewHolder holder = (AllAppsGridAdapter.AppViewHolder) parent.getChildViewHolder(child);

                    // isSectionStart filters out removed, unbound and out-of-range children before
                    // isFirstInSection indexes items with the holder's position.
                    if (isSectionStart(holder, child, items) && (showSectionDecorations && isFirstInSection(holder, i, items))) {
                        // Twice the child's top padding is the base offset for the label's
                        // vertical placement.
                        int lastLabelOffset = child.getPaddingTop() * 2;

                        int sectionStartPos = holder.getLayoutPosition();
                        AdapterItem startItem = items.get(sectionStartPos);
                        SectionInfo sectionInfo = startItem.sectionInfo;
                        String lastSectionAppName = startItem.sectionName;
                        // Walks the following items of the same section: k counts from the start
                        // item's sectionAppIndex up to sectionIndex while sectionStartPos moves
                        // one item per step, stopping early at an item with another SectionInfo.
                        for (int k = startItem.sectionAppIndex; k < sectionInfo.sectionIndex; k++) {
                            AdapterItem thisItem = items.get(sectionStartPos);
                            String thisSectionName = thisItem.sectionName;
                            if (thisItem.sectionInfo != sectionInfo) {
                                break;
                            }
                            // Only the first item, and each item whose sectionName differs from
                            // the last drawn one, gets a label.
                            if (k <= startItem.sectionAppIndex || !thisSectionName.equals(lastSectionAppName)) {
                                PointF letterBounds = this.measureLabel(thisSectionName);
                                int labelHeight = (int) (((float) lastLabelOffset) + letterBounds.y);
                                int nGap = lastLabelOffset - ((int) (letterBounds.y / 2.0f));
                                // Worked example: offset 16 and letter height 20 give labelHeight
                                // 36 and nGap 6, so the baseline is child top plus 30, that is 1.5
                                // letter heights.
                                int baseline = child.getTop() + labelHeight - nGap;

                                int sectionAppIndex = items.get(sectionStartPos).sectionAppIndex;
                                // Looks one row ahead, clamped to the list end: with 4 columns,
                                // position 10 and sectionAppIndex 6 it checks 10 + 4 - 2 = 12.
                                int authoritativeSectionIndex = Math.min(items.size() - 1, numColumns + sectionStartPos - sectionAppIndex % numColumns);
                                // True when that item carries another section name, so the section
                                // ends within this row.
                                boolean isLastAppInSection = !thisSectionName.equals(items.get(authoritativeSectionIndex).sectionName);
                                if (!isLastAppInSection) {
                                    // While the section continues, the baseline never goes above
                                    // 1.5 letter heights, which pins the label at the top when the
                                    // child scrolls past it.
                                    baseline = Math.max(labelHeight - nGap, baseline);
                                }
                                // Push the label down when it would overlap the previous one
                                if (lastLabelYEnd > 0 && baseline <= lastBaseline + lastLabelYEnd) {
                                    // This equals the previous baseline plus lastLabelYEnd, e.g. a
                                    // previous baseline of 30 with lastLabelYEnd 28 moves a label
                                    // at 40 down to 58.
                                    lastBaseline = baseline + (lastBaseline - baseline + lastLabelYEnd);
                                } else {
                                    lastBaseline = baseline;
                                }
                                // Shifts up by half the section text offset and down by half the
                                // gap between sectionHeight and this letter's height, centering
                                // shorter letters.
                                int labelY = lastBaseline - (getSectionTextOffset() >> 1) + (((int) (sectionHeight - letterBounds.y)) >> 1);
                                // Only the alpha update is gated here; the pill and text below are
                                // drawn in either case with the paints' current alpha.
                                if (shouldDrawSectionLabel(lastSectionName, thisSectionName)) {
                                    int alpha = 255;
                                    if (isLastAppInSection) {
                                        // Fades with the baseline: 18 over a labelHeight of 36
                                        // gives 127, and 0 or less gives 0.
                                        alpha = Math.min(255, (int) (255.0f * ((float) Math.max(0, lastBaseline) / labelHeight)));
                                    }
                                    ViewUtils.applyAlpha(alpha, this.textPaint);
                                    // The background takes a fifth of the text alpha and the
                                    // divider about 59 percent, e.g. 255 gives 51 and 150.
                                    ViewUtils.applyAlpha(alpha / 5, sectionBgPaint);
                                    ViewUtils.applyAlpha((int) (alpha / 1.7), dividerPaint);
                                }

                                int sectionStartX = this.contentPadding.left;
                                if (this.isRtl) {
                                    // In RTL the label column sits at the right, inset by the same
                                    // padding.
                                    sectionStartX = parent.getWidth() - this.contentPadding.left - this.sectionStartMargin;
                                }
                                int centerX = sectionStartX + ((int) (((float) this.sectionStartMargin) / 2.0f));
                                float pillSize = Math.max(sectionHeight, Math.max(letterBounds.x, letterBounds.y));
                                float x1 = centerX - (pillSize * 0.75f);
                                float y1 = labelY - (pillSize * 1.25f);
                                float x2 = (pillSize * 0.75f) + centerX;
                                // The pill is 1.5 pillSize square, from 1.25 pillSize above labelY
                                // to 0.25 below; pillSize 20 gives 30 by 30 spanning labelY - 25
                                // to labelY + 5.
                                float y2 = (pillSize * 0.25f) + labelY;
                                Path path = new RoundRectPathFactory()
                                        .createRoundRect(x1, y1, x2, y2, cornerRadius, cornerRadius);

                                // Raises the text by half the gap between pillSize and the letter
                                // height so it sits mid-pill.
                                float centerYPosition = labelY - (pillSize - letterBounds.y) * 0.5f;
                                // "&" is drawn as the recent apps icon instead of a letter
                                if (!thisSectionName.equals("&")) {
                                    c.drawPath(path, sectionBgPaint);
                                    c.drawText(thisSectionName, centerX - (letterBounds.x / 2.0f), centerYPosition, this.textPaint);
                                } else if (fastScrollIcon != null) {
                                    c.drawPath(path, sectionBgPaint);

                                    // Scaled to the pill less 10 px on each side, at least 1 px; the
                                    // decoded icon is kept for the next draw.
                                    Bitmap pillIcon = Bitmap.createScaledBitmap(fastScrollIcon, Math.max(1, (int) (x2 - x1) - 20), Math.max(1, (int) (y2 - y1) - 20), true);

                                    // Drawn with textPaint, so the icon fades with the label.
                                    c.drawBitmap(pillIcon, (float) (centerX - (pillIcon.getWidth() >> 1)), centerYPosition - (((int) (pillIcon.getHeight() + letterBounds.y)) >> 1), this.textPaint);
                                }

                                // Dividers only mark items directly after an item of viewType 0 or
                                // 4, not a child that is first merely because it is at the top.
                                if (isSectionHeaderItem(holder, items)) {
                                    int dividerYStart = child.getTop();
                                    float labelBoundsWidth = letterBounds.x;

                                    float labelBoundsHeight = letterBounds.y;
                                    // The line sits one letter height below the child top, less
                                    // half the section text offset.
                                    int dividerY = (int) (((float) dividerYStart) + labelBoundsHeight - ((float) (getSectionTextOffset() >> 1)));
                                    int dividerStartX = this.contentPadding.left;
                                    // The line ends short of the right edge by (sectionStartMargin
                                    // - label width) plus the divider margin; RTL mirrors both ends.
                                    int dividerEndX = (parent.getWidth() - ((int) (((float) this.sectionStartMargin) - labelBoundsWidth))) - getDividerMargin();
                                    if (this.isRtl) {
                                        // After the shared addition below, the RTL start is width
                                        // - left padding - (sectionStartMargin + divider margin).
                                        dividerStartX = parent.getWidth() - this.contentPadding.left - 2 * (this.sectionStartMargin + getDividerMargin());
                                        dividerEndX = parent.getWidth() - dividerEndX;
                                    }
                                    dividerStartX += this.sectionStartMargin + getDividerMargin();
                                    c.drawLine((float) dividerStartX, (float) dividerY, (float) dividerEndX, (float) dividerY, this.dividerPaint);
                                }
                                // Height of this label plus sectionYOffset, used by the overlap
                                // check of the next label.
                                lastLabelYEnd = (int) (letterBounds.y + ((float) this.sectionYOffset));
                                lastSectionAppName = thisSectionName;
                            }
                            sectionStartPos++;
                        }
                        // Skips the children covered by the walk: with sectionAppIndex 2 and
                        // sectionIndex 5, i goes from 3 to 6, then the loop's increment takes it
                        // to 7.
                        i = sectionInfo.sectionIndex - startItem.sectionAppIndex + i;
                    }
                }
            }
        }

    }

    private void drawPageIndicator(Canvas canvas, RecyclerView parent) {
        if (pageInfo.pageCount != 0) {
            ConsolePrinter.printObjects(TAG, "draw indicator", "pages:", pageInfo.pageCount, "current page:", currentPage);
            // Dots share the canvas's horizontal centre and sit dotMarginBottom above the parent's
            // bottom; the current page gets the big radius.
            int centerX = canvas.getWidth() / 2;
            float indicatorPosition;
            for (int i = 0; i < pageInfo.pageCount; i++) {
                int dotSize = i == currentPage ? bigDotSize / 2 : smallDotSize / 2;
                int halfTotal = pageInfo.pageCount / 2;
                int isOdd = pageInfo.pageCount % 2;
                if (isOdd == 0) {
                    // Even counts sit at half steps of bigDotSize + dotGap: four pages give 1.5
                    // and 0.5 to the left, then 0.5 and 1.5 to the right.
                    indicatorPosition = 0.5f + (i < halfTotal ? (float) ((halfTotal - i) - 1) : (float) (i - halfTotal));
                } else {
                    // Odd counts sit at whole steps: three pages give 1, 0 and 1, the middle dot
                    // on the centre.
                    indicatorPosition = Math.abs((float) (isOdd + 0 + halfTotal) - ((float) (i + 1)));
                }
                // The first halfTotal dots go left of centre, the rest right.
                canvas.drawCircle(((i < halfTotal ? -1 : 1) * ((int) ((float) (bigDotSize + dotGap) * indicatorPosition))) + centerX, parent.getBottom() - dotMarginBottom, dotSize, indicatorPaint);
            }
        }
    }

    private boolean shouldDrawSectionLabel(String lastSectionName, String sectionName) {
        return !sectionName.equals(lastSectionName) && !sectionName.equals("&");
    }

    private int getDividerMargin() {
        return resources.getDimensionPixelSize(R.dimen.all_apps_sections_divider_line_left_right_margin);
    }

    private int getSectionTextOffset() {
        // Read from resources on each call; the same dimension as sectionYOffset.
        return resources.getDimensionPixelSize(R.dimen.all_apps_grid_section_y_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Horizontal layout leaves outRect unchanged.
        if (AllAppsLayoutConfig.isHorizontalLayout) {
            return;
        }
        int gripWidth = 0;
        boolean isFolder = false;
        // isFolder is set when the view, or one of its direct children, is a BubbleTextView; only
        // then does gripWidth become half the gutter.
        if (view instanceof BubbleTextView) {
            isFolder = true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int itemCount = group.getChildCount();
            for (int i = 0; i < itemCount; i++) {
                if (group.getChildAt(i) instanceof BubbleTextView) {
                    isFolder = true;
                    break;
                }
            }
        }
        if (isFolder) {
            gripWidth = this.gridGutter / 2;
        }
        ConsolePrinter.printObjects(TAG, "offset:", gripWidth);
        int childPosition = parent.getChildAdapterPosition(view);
        // -1 is RecyclerView.NO_POSITION, and a zero appsPerPage would divide by zero in the
        // modulo, so both fall back to symmetric gripWidth insets.
        if (childPosition != -1 && this.pageInfo.appsPerPage != 0) {
            int positionInParent = childPosition % this.pageInfo.appsPerPage;
            ConsolePrinter.printObjects(TAG, "position in screen", positionInParent, "numAppsPerColumn", Integer.valueOf(this.pageInfo.numAppsPerColumn), " numAppsPerRow", Integer.valueOf(this.pageInfo.numAppsPerRow));
            // First and last rows of a page get the extra edge spacing
            if (positionInParent < 0 || positionInParent >= this.pageInfo.numAppsPerRow) {
                // Positions up to numAppsPerRow * (numAppsPerColumn - 1) - 1 are rows above the
                // last: with 4 per row and 5 rows, 4 to 15 get only gripWidth and 16 to 19 get
                // cellWidth - cellGap on the trailing side.
                if (positionInParent <= (this.pageInfo.numAppsPerRow * (this.pageInfo.numAppsPerColumn - 1)) - 1) {
                    outRect.left = gripWidth;
                    outRect.right = gripWidth;
                } else if (this.isRtl) {
                    outRect.left = this.cellWidth - this.cellGap;
                    outRect.right = gripWidth;
                } else {
                    outRect.right = this.cellWidth - this.cellGap;
                    outRect.left = gripWidth;
                }
            } else if (this.isRtl) {
                outRect.right = this.cellWidth - this.cellGap;
                outRect.left = gripWidth;
            } else {
                outRect.left = this.cellWidth - this.cellGap;
                outRect.right = gripWidth;
            }
        } else {
            outRect.left = gripWidth;
            outRect.right = gripWidth;
        }
    }

    /**
     * x is the advance width from measureText and y the tight bounds height; the cached PointF
     * itself is returned, so changing it would change later results.
     */
    private PointF measureLabel(String label) {
        PointF labelBounds = (PointF) this.textBoundsCache.get(label);
        if (labelBounds != null) {
            return labelBounds;
        }
        this.textPaint.getTextBounds(label, 0, label.length(), this.textBounds);
        labelBounds = new PointF(this.textPaint.measureText(label), (float) this.textBounds.height());
        this.textBoundsCache.put(label, labelBounds);
        return labelBounds;
    }

    private boolean isSectionStart(AllAppsGridAdapter.AppViewHolder holder, View v, List<AdapterItem> items) {
        // The cast assumes a GridLayoutManager; any child passing the three checks counts,
        // whatever its view type.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        if (lp.isItemRemoved()) {
            return false;
        }
        if (holder == null) {
            return false;
        }
        int i = holder.getLayoutPosition();
        if (i < 0 || i >= items.size()) {
            return false;
        }

        return true;
    }

    private boolean isFirstInSection(AllAppsGridAdapter.AppViewHolder holder, int childPos, List<AdapterItem> items) {
        int itemPos = holder.getLayoutPosition();
        AdapterItem item = (AdapterItem) items.get(itemPos);
        // The view type is tested against bit flags 66 or the exact value 4; the first visible
        // child of such a type counts, so a label appears for a section already under way at the
        // top.
        if ((item.viewType & 66) != 0 || item.viewType == 4) {
            if (childPos == 0) {
                return true;
            }
            if (((AdapterItem) items.get(itemPos - 1)).viewType == 0) {
                return true;
            }
            if (((AdapterItem) items.get(itemPos - 1)).viewType == 4) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same test as isFirstInSection, minus the first-visible-child case.
     */
    private boolean isSectionHeaderItem(AllAppsGridAdapter.AppViewHolder holder, List<AdapterItem> items) {
        int itemPos = holder.getLayoutPosition();
        AdapterItem item = (AdapterItem) items.get(itemPos);
        if ((item.viewType & 66) == 0 && item.viewType != 4) {
            return false;
        }
        // The first item has nothing before it.
        if (itemPos == 0) {
            return false;
        }
        if (((AdapterItem) items.get(itemPos - 1)).viewType == 0) {
            return true;
        }
        if (((AdapterItem) items.get(itemPos - 1)).viewType == 4) {
            return true;
        }
        return false;
    }
}
