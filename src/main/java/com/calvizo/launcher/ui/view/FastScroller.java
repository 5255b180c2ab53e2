/*
 * Draws a side index of section labels for a BaseRecyclerView and turns touches on its thumb into
 * scroll positions. moveThumb places the thumb, rebuilds its outline and recomputes which sections
 * are highlighted. handleTouch maps the touch position to a 0–1 progress, asks the recycler view
 * to scroll there, and feeds the returned section name to a ScrollPopup and to the highlight list.
 * draw reloads the sections on every call and paints each one as an evenly spaced label or icon,
 * using the highlight list to pick its color. Touch handling and drawing are each gated by a flag
 * in AllAppsLayoutConfig.
 */
package com.calvizo.launcher.ui.view;

import android.animation.AnimatorSet;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.allapps.AllAppsLayoutConfig;
import com.calvizo.launcher.ui.allapps.adapter.SectionHeader;
import com.calvizo.launcher.util.ThreadPools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FastScroller {
    public interface ScrollListener {
        void onScrollStateChanged(boolean active, boolean fromUser);
    }
    BaseRecyclerView recyclerView;
    private Resources resources;
    private int labelMargin;

    /**
     * Horizontal position of the label column. 0 means not yet computed, and drawSections fills it
     * once from the canvas width.
     */
    private int labelX = 0;

    /**
     * Baseline of the first label. 0 means not yet computed, and drawSections sets it once to
     * verticalMargin plus labelOffset.
     */
    private int labelY = 0;
    private String[] sectionLabels;

    List<SectionHeader> sections;

    /**
     * Top-left corner of the thumb. It stays (-1, -1) until moveThumb is first called, and draw
     * paints nothing while either coordinate is negative.
     */
    Point thumbPoint = new Point(-1, -1);
    private boolean dragging;
    private Path thumbPath = new Path();
    private Rect invalidateRect = new Rect();
    private Rect touchRect = new Rect();
    private int touchOffset;
    /**
     * thumbWidthDelta is how far the curved left edge of the thumb outline reaches past
     * thumbPoint.x; updateThumbPath recomputes it from the current width.
     */
    private int thumbMinWidth, thumbMaxWidth, thumbWidthDelta;
    int thumbHeight, thumbWidth;
    private int touchInset;
    Paint thumbPaint;
    private float thumbY;
    private Paint shadowPaint;
    private Paint textPaint;
    private ScrollPopup popup;
    /**
     * Latched once any move in a gesture passes the paging slop and cleared on up or cancel. While
     * it is set, no drag can start in that gesture.
     */
    private boolean pagingSlopExceeded;
    private int primaryColor;
    private int warningColor;
    private AnimatorSet animator;
    private int sectionSpacing = 0;
    private int sectionCount = 0;

    private int defaultColorRes = R.color.index_default;
    private int highlightColorRes = R.color.index_high_light;

    /**
     * Section names drawn in the highlight color. updateHighlights replaces the whole list, and a
     * drag appends to it; the copy-on-write list gives contains() in drawSections a stable
     * snapshot.
     */
    private CopyOnWriteArrayList<String> highlightedSections = new CopyOnWriteArrayList<>();
    private boolean firstDraw = true;
    /**
     * Width in pixels of the widest label or icon, used to center every label in its column. 0
     * means not yet measured.
     */
    private int labelWidth = 0;
    private int verticalMargin;
    private final int labelOffset = 45;
    private int textSize;
    /**
     * Written on a pool thread in the constructor and read while drawing, hence volatile. It is
     * null until that decode finishes, and drawing skips the icon until then.
     */
    private volatile Bitmap predictedIcon;
    /**
     * Added to the thumb's top in updateThumbPath to pick the y position whose sections get
     * highlighted.
     */
    int virtualIconHeight;
    private boolean popupActive;
    private boolean fastScrollEnabled;

    public FastScroller(BaseRecyclerView recyclerView, Resources res) {
        this.recyclerView = recyclerView;
        this.resources = res;
        popup = new ScrollPopup(recyclerView, res);

        shadowPaint = new Paint();
        shadowPaint.setColor(recyclerView.getShadowColor(Color.BLACK));
        shadowPaint.setAlpha(30);

        primaryColor = recyclerView.getThumbColor(res.getColor(R.color.colorPrimary));
        warningColor = res.getColor(R.color.warning_color);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(primaryColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        thumbMinWidth = res.getDimensionPixelSize(R.dimen.container_fastscroll_thumb_min_width);
        thumbWidth = thumbMinWidth;
        thumbMaxWidth = res.getDimensionPixelSize(R.dimen.container_fastscroll_thumb_max_width);
        thumbHeight = res.getDimensionPixelSize(R.dimen.container_fastscroll_thumb_height);
        thumbWidthDelta = thumbMaxWidth - thumbMinWidth;
        touchInset = res.getDimensionPixelSize(R.dimen.container_fastscroll_thumb_touch_inset);
        virtualIconHeight = res.getDimensionPixelSize(R.dimen.container_fastscroll_virtual_icon_height);

        textSize = res.getDimensionPixelSize(R.dimen.all_apps_side_sections_index_text_size);
        textPaint = new Paint();
        textPaint.setColor(resources.getColor(defaultColorRes));
        textPaint.setTextSize(textSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Keeps the label column off the right edge by the side margin plus half the width of "M".
        labelMargin = res.getDimensionPixelSize(R.dimen.all_apps_side_sections_index_side_margin) + getTextWidth(textPaint);
        verticalMargin = res.getDimensionPixelSize(R.dimen.all_apps_side_sections_index_top_bottom_margin);
        // The decode runs off the calling thread. The result is scaled to a textSize-by-textSize
        // square so the icon matches the label text height.
        ThreadPools.runOnCachedPool(new Runnable() {
            @Override
            public void run() {
                predictedIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                        R.drawable.fast_scroll_predicted_apps_recent_icon), textSize, textSize, true);
            }
        });
    }

    /**
     * Returns half the pixel width of "M" as a rough half-width of one label. Example: a 20 px
     * wide "M" gives 10.
     */
    private int getTextWidth(Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds("M", 0, 1, bounds);
        return bounds.width() >> 1;
    }

    public void enableFastScroll() {
        fastScrollEnabled = true;
    }

    public void hidePopup() {
        popupActive = false;
    }

    /**
     * Does nothing if the position is unchanged. Otherwise it invalidates the union of the old and
     * new thumb rectangles, each widened left by thumbWidthDelta to cover the curved edge, so both
     * the vacated area and the new area repaint. updateThumbPath runs between the two rectangle
     * computations, so the second one uses the updated delta.
     */
    public void moveThumb(int thumbX, int thumbY) {
        if(thumbPoint.x != thumbX || thumbPoint.y != thumbY) {
            invalidateRect.set(thumbPoint.x - thumbWidthDelta, thumbPoint.y, thumbPoint.x + thumbWidth, thumbPoint.y + thumbHeight);
            thumbPoint.set(thumbX, thumbY);
            updateThumbPath();
            invalidateRect.union(thumbPoint.x - thumbWidthDelta, thumbPoint.y, thumbPoint.x + thumbWidth, thumbPoint.y + thumbHeight);
            recyclerView.invalidate(invalidateRect);
        }
    }

    public Point getThumbPoint() {
        return thumbPoint;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getThumbMaxWidth() {
        return thumbMaxWidth;
    }

    public float getThumbY() {
        return thumbY;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isPopupActive() {
        return popupActive;
    }

    /**
     * pl and pt are tested against the thumb rectangle, while y is read from the event.
     * activeScrollbarThumbHeight is also passed to the popup as the thumb top when computing its
     * bounds.
     */
    public void handleTouch(MotionEvent ev, int pl, int pt, int activeScrollbarThumbHeight) {
        if(!AllAppsLayoutConfig.useHorizontalIndicator) {
            return;
        }
        ViewConfiguration config = ViewConfiguration.get(recyclerView.getContext());
        int action = ev.getAction();
        int y = (int) ev.getY();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // touchOffset is set only when the down lands in the thumb, which keeps the
                // distance between the finger and the thumb top. A down elsewhere keeps the
                // previous offset, which is 0 after an up or cancel.
                if (isTouchInThumb(pl, pt)) {
                    touchOffset = pt - thumbPoint.y;
                }

                int summaryLeft = recyclerView.getBackgroundPadding().top;
                int summaryRight = recyclerView.getHeight() - recyclerView.getBackgroundPadding().bottom;
                // Clamp the adjusted y into the padded track, then map it to 0–1. Example: top
                // padding 10, track end 510 and y - touchOffset of 260 give ratio (260 - 10) / 500
                // = 0.5; any value above 10 on screen gives 0.
                float length = Math.max(summaryLeft, Math.min(summaryRight, y - touchOffset));
                float ratio = (length - summaryLeft) / (summaryRight - summaryLeft);
                recyclerView.scrollToPositionAtProgress(ratio);
                recyclerView.invalidate(popup.computeBounds(recyclerView, activeScrollbarThumbHeight));
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchOffset = 0;
                thumbY = 0;
                // Reset per-gesture state so the next gesture starts fresh; the popup is hidden
                // only if a drag was in progress.
                pagingSlopExceeded = false;
                if(dragging) {
                    dragging = false;
                    popup.setVisible(false);
                    cancelAnimator(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // |= keeps the flag true once any move in this gesture has gone past the paging
                // slop, measured from pt.
                pagingSlopExceeded |= Math.abs(y - pt) > config.getScaledPagingTouchSlop();
                // A drag starts at most once per gesture. The code must not already be dragging,
                // the paging slop must never have been exceeded, the thumb hit test must pass, and
                // the move must exceed the normal touch slop.
                if(!dragging && !pagingSlopExceeded && isTouchInThumb(pl, activeScrollbarThumbHeight) && Math.abs(y - pt) > config.getScaledTouchSlop()) {
                    // Stops the parent from intercepting the rest of the gesture, so an outer
                    // scroll cannot take over the drag.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    if(fastScrollEnabled) {
                        popupActive = true;
                    }
                    touchOffset += activeScrollbarThumbHeight - pt;
                    popup.setVisible(true);
                    cancelAnimator(true);
                }

                if(dragging) {
                    int left = recyclerView.getBackgroundPadding().top;
                    // The track end is reduced by thumbHeight, so the mapped length is a thumb top
                    // that keeps the whole thumb inside the padded area. That length is kept in
                    // thumbY.
                    int right = recyclerView.getHeight() - recyclerView.getBackgroundPadding().bottom - thumbHeight;
                    length = Math.max(left, Math.min(right, y - touchOffset));
                    float currRatio = (length - left) / (right - left);
                    // The returned section name sets the popup text and visibility, and an empty
                    // name hides the popup. The name is also added to the highlight list.
                    String section = recyclerView.scrollToPositionAtProgress(currRatio);
                    popup.setText(section);
                    popup.setVisible(!section.isEmpty());
                    highlightedSections.add(section);
                    recyclerView.invalidate(popup.computeBounds(recyclerView, activeScrollbarThumbHeight));
                    thumbY = length;
                }
                break;
        }
    }

    public void draw(Canvas canvas) {
        if(!AllAppsLayoutConfig.showIndicator || thumbPoint.x < 0 || thumbPoint.y < 0) {
            return;
        }
        drawSections(canvas);
    }

    private void drawSections(Canvas canvas) {
        // Sections are re-read on every draw, so the labels follow changes in the recycler view's
        // list.
        loadSections();
        // loadSections sets sectionCount to 0 for a null or empty list, so no labels are drawn.
        if(sectionCount != 0) {
            // Labels are spaced evenly over the height minus verticalMargin. Example: a 1000 px
            // height, a 40 px margin and 24 sections give 960 / 24 = 40 px per label, with integer
            // division dropping any remainder.
            sectionSpacing = getAvailableHeight() / sectionCount;
            // Both coordinates are fixed on the first draw. A later width change does not move the
            // column, because labelX is no longer 0.
            labelX = labelX == 0 ? canvas.getWidth() - labelMargin : labelX;
            labelY = labelY == 0 ? verticalMargin + labelOffset : labelY;

            {
                // Measured only once. The icon counts only if it had finished loading by that
                // pass.
                if(labelWidth == 0) {
                    if(predictedIcon != null) {
                        labelWidth = Math.max(predictedIcon.getWidth(), labelWidth);
                    }
                    Rect rect = new Rect();
                    for(int i = 0; i < sectionCount; i++) {
                        String label = sectionLabels[i];
                        if (!TextUtils.isEmpty(label)) {
                            textPaint.getTextBounds(label, 0, label.length(), rect);
                            labelWidth = Math.max(rect.width(), labelWidth);
                        }
                    }
                }
                for (int i = 0; i < sectionCount; i++) {
                    String label = sectionLabels[i];
                    // Each label starts in the default color, which is reset at the end of the
                    // loop, so only highlighted labels change it.
                    if (highlightedSections.contains(label)) {
                        textPaint.setColor(resources.getColor(highlightColorRes));
                    }
                    // firstDraw flips after the first label, so only index 0 of the very first
                    // pass is checked against "A".
                    if(firstDraw) {
                        if(label.equals("A")) {
                            textPaint.setColor(resources.getColor(highlightColorRes));
                        }
                        firstDraw = false;
                    }
                    // The "&" section is drawn as the icon instead of text, and is skipped while
                    // the icon is still loading.
                    if (!label.equals("&")) {
                        Rect rect = new Rect();
                        textPaint.getTextBounds(label, 0, label.length(), rect);
                        int x = labelX;
                        // Subtraction binds tighter than >>, so the x offset is (labelWidth - text
                        // width) / 2, which centers the text in the column. Example: labelWidth 20
                        // and a 12 px label shift it right by 4.
                        canvas.drawText(label, x + (labelWidth - rect.width() >> 1), labelY + i * sectionSpacing, textPaint);
                    } else if (predictedIcon != null) {
                        // The icon is centered the same way and drawn 22 px above the label
                        // baseline.
                        canvas.drawBitmap(predictedIcon, labelX + (labelWidth - predictedIcon.getWidth() >> 1), labelY + i * sectionSpacing - 22, textPaint);
                    }
                    // Reset so a highlight color does not carry over to the next label.
                    textPaint.setColor(resources.getColor(defaultColorRes));
                }
            }
        }
    }

    private int getAvailableHeight() {
        return recyclerView.getHeight() - verticalMargin;
    }

    /**
     * Loads the section names to use
     */
    protected void loadSections() {
        // On a null or empty list only sectionCount is zeroed. The previous sectionLabels array
        // remains, but the draw loop is bounded by sectionCount and does not read it.
        sections = recyclerView.getSectionsList();
        if (sections != null && sections.size() != 0) {
            sectionCount = sections.size();
            sectionLabels = new String[sectionCount];
            for (int i = 0; i < sectionCount; i++) {
                SectionHeader section = sections.get(i);
                sectionLabels[i] = section.name;
            }
        } else {
            sectionCount = 0;
        }
    }

    private void cancelAnimator(boolean pressed) {
        if(animator != null) {
            animator.cancel();
        }
    }

    /**
     * The outline runs down the straight right edge and left along the bottom, then a cubic curve
     * goes from the bottom-left corner back to the top-left. Its control point sits
     * thumbWidthDelta left of the thumb at mid-height, so the left side bulges outward. Example:
     * width 8 and max 20 pull the control point 12 px left. Highlights are refreshed afterward
     * because the thumb moved.
     */
    private void updateThumbPath() {
        thumbWidthDelta = thumbMaxWidth - thumbWidth;
        thumbPath.reset();
        int minX, minY;
        minX = thumbPoint.x;
        minY = thumbPoint.y;

        thumbPath.moveTo(minX + thumbWidth, minY);
        thumbPath.lineTo(minX + thumbWidth, minY + thumbHeight);
        thumbPath.lineTo(minX, minY + thumbHeight);
        thumbPath.cubicTo(minX, minY + thumbHeight, minX - thumbWidthDelta, minY + thumbHeight / 2, minX, minY);
        thumbPath.close();
        updateHighlights(thumbPoint.y + virtualIconHeight);
    }

    /**
     * Maps currY into the padded track as a 0–1 ratio and replaces the highlight list with the
     * sections the recycler view reports at that progress. A null result keeps the previous
     * highlights.
     */
    private void updateHighlights(int currY) {
        int summaryLeft = recyclerView.getBackgroundPadding().top;
        int summaryRight = recyclerView.getHeight() - recyclerView.getBackgroundPadding().bottom;
        float length = Math.max(summaryLeft, Math.min(summaryRight, currY));
        float ratio = (length - summaryLeft) / (summaryRight - summaryLeft);
        List<String> mg = recyclerView.getSectionsAtProgress(ratio);
        if(mg != null) {
            highlightedSections.clear();
            highlightedSections.addAll(mg);
        }
    }

    /**
     * Hit test against the thumb rectangle shrunk by touchInset on every side; a negative inset
     * would enlarge it.
     */
    private boolean isTouchInThumb(int x, int y) {
        touchRect.set(thumbPoint.x, thumbPoint.y, thumbPoint.x + thumbWidth, thumbPoint.y + thumbHeight);
        touchRect.inset(touchInset, touchInset);
        return touchRect.contains(x, y);
    }
}
