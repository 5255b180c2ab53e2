package com.calvizo.launcher.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.launcher.accessibility.CellAccessibilityHelper;

/**
 * One page of cells: countX columns by countY rows. Each child sits on the cell its
 * {@link LayoutParams} name and spans spanX by spanY cells. The cell size is the page's inner size
 * divided by the counts, so it follows the grid metrics the page was measured with.
 */
public class CellLayout extends ViewGroup {

    private int countX;
    private int countY;
    private int cellWidth;
    private int cellHeight;

    private CellAccessibilityHelper accessibilityHelper;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A page of one cell until the grid size is set.
        countX = 1;
        countY = 1;
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Adds the child on its cell. Returns false when the cell is outside the grid or taken by
     * another child.
     */
    public boolean addViewToCellLayout(View child, int index, LayoutParams lp) {
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.spanX > countX || lp.cellY + lp.spanY > countY) {
            return false;
        }
        if (!isRegionVacant(lp.cellX, lp.cellY, lp.spanX, lp.spanY, null)) {
            return false;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        addView(child, index, lp);
        return true;
    }

    /**
     * The child covering the cell, or null.
     */
    public View getChildAt(int cellX, int cellY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (cellX >= lp.cellX && cellX < lp.cellX + lp.spanX
                    && cellY >= lp.cellY && cellY < lp.cellY + lp.spanY) {
                return child;
            }
        }
        return null;
    }

    /**
     * True when no child but the ignored one covers any cell of the region.
     */
    public boolean isRegionVacant(int cellX, int cellY, int spanX, int spanY, View ignore) {
        for (int x = cellX; x < cellX + spanX; x++) {
            for (int y = cellY; y < cellY + spanY; y++) {
                View child = getChildAt(x, y);
                if (child != null && child != ignore) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Finds the first free region of spanX by spanY cells, row by row. The found cell goes into
     * cellXY when it is not null.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isRegionVacant(x, y, spanX, spanY, null)) {
                    if (cellXY != null) {
                        cellXY[0] = x;
                        cellXY[1] = y;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cell under a point in this layout's coordinates, clamped to the grid.
     */
    public void pointToCell(int x, int y, int[] result) {
        int cellW = Math.max(1, cellWidth);
        int cellH = Math.max(1, cellHeight);
        result[0] = Math.max(0, Math.min(countX - 1, (x - getPaddingLeft()) / cellW));
        result[1] = Math.max(0, Math.min(countY - 1, (y - getPaddingTop()) / cellH));
    }

    public void cellToRect(int cellX, int cellY, int spanX, int spanY, Rect out) {
        int left = getPaddingLeft() + cellX * cellWidth;
        int top = getPaddingTop() + cellY * cellHeight;
        out.set(left, top, left + spanX * cellWidth, top + spanY * cellHeight);
    }

    /**
     * Exposes the cells as virtual views while an accessible drag runs; null ends it.
     */
    public void setAccessibilityHelper(CellAccessibilityHelper helper) {
        accessibilityHelper = helper;
        ViewCompat.setAccessibilityDelegate(this, helper);
        setOnClickListener(helper);
        setClickable(helper != null);
        setImportantForAccessibility(helper != null ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setImportantForAccessibility(helper != null
                    ? IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS : IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    public CellAccessibilityHelper getAccessibilityHelper() {
        return accessibilityHelper;
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (accessibilityHelper != null && accessibilityHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        cellWidth = (width - getPaddingLeft() - getPaddingRight()) / countX;
        cellHeight = (height - getPaddingTop() - getPaddingBottom()) / countY;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.spanX * cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.spanY * cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            cellToRect(lp.cellX, lp.cellY, lp.spanX, lp.spanY, rect);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0, 1, 1);
    }

    /**
     * The cell and span of a child.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public LayoutParams(int cellX, int cellY, int spanX, int spanY) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }
}
