/*
 * Draws list dividers for a RecyclerView: with orientation 1 a bar dividerHeight pixels wide at
 * the right edge of each child, spanning the list's padded height, and with orientation 0 a bar
 * under each child, inset by pendingLeft and pendingRight. The constructors choose the drawable
 * and thickness, getItemOffsets reserves space below every child, and onDraw paints into that
 * space before the children are drawn over it.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvizo.launcher.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Theme attribute read by the two-argument constructor; index 0 of the styled array is this
     * entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    /**
     * Divider thickness in pixels; it stays 2 with the two-argument constructor, because that
     * constructor never reads the theme drawable's own size.
     */
    private int dividerHeight = 2;
    private int orientation;
    /**
     * Insets of orientation-0 dividers, set only by the three-argument constructor, so they are 0
     * otherwise and dividers span the full width.
     */
    private int pendingLeft;
    private int pendingRight;
    private Paint paint;

    public DividerItemDecoration(Context context, int orientation) {
        // Only 0 and 1 are accepted; any other orientation throws IllegalArgumentException before
        // a drawable is loaded.
        if (orientation == 1 || orientation == 0) {
            this.orientation = orientation;
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(ATTRS);
            this.divider = obtainStyledAttributes.getDrawable(0);
            obtainStyledAttributes.recycle();
            return;
        }
        throw new IllegalArgumentException("请输入正确的参数！");
    }

    public DividerItemDecoration(Context context, int orientation, int dividerResId) {
        this(context, orientation);
        // The resource drawable replaces the theme one and its intrinsic height becomes the
        // thickness, so the resource needs an intrinsic height to give a usable offset.
        this.divider = ContextCompat.getDrawable(context, dividerResId);
        this.dividerHeight = this.divider.getIntrinsicHeight();
        this.pendingLeft = (int) context.getResources().getDimension(R.dimen.privacy_item_pending_left);
        this.pendingRight = (int) context.getResources().getDimension(R.dimen.privacy_item_pending_right);
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // The same bottom gap is reserved for every child, the last one included, whatever the
        // orientation.
        rect.set(0, 0, 0, this.dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDraw(canvas, recyclerView, state);
        if (this.orientation == 1) {
            drawHorizontal(canvas, recyclerView);
        } else {
            drawVertical(canvas, recyclerView);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView recyclerView) {
        int left = this.pendingLeft;
        // Example: a list 1080 wide with pendingLeft 72 and pendingRight 48, and a child whose
        // bottom plus bottomMargin is 300, gets a divider from x 72 to 1032 and y 300 to 302 at
        // the default thickness.
        int measuredWidth = recyclerView.getMeasuredWidth() - this.pendingRight;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (i == childCount - 1) {
                // The last item gets an empty (zero-width) divider
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int top = childAt.getBottom() + layoutParams.bottomMargin;
                int bottom = this.dividerHeight + top;
                if (this.divider != null) {
                    this.divider.setBounds(measuredWidth, top, measuredWidth, bottom);
                    this.divider.draw(canvas);
                }
                if (this.paint != null) {
                    canvas.drawRect(measuredWidth, top, measuredWidth, bottom, this.paint);
                }
            } else {
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int top = childAt.getBottom() + layoutParams.bottomMargin;
                int bottom = this.dividerHeight + top;
                if (this.divider != null) {
                    this.divider.setBounds(left, top, measuredWidth, bottom);
                    this.divider.draw(canvas);
                }
                if (this.paint != null) {
                    canvas.drawRect(left, top, measuredWidth, bottom, this.paint);
                }
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView recyclerView) {
        int paddingTop = recyclerView.getPaddingTop();
        int measuredHeight = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // The bar starts at the child's right edge plus its margin and is dividerHeight wide;
            // right 500 with thickness 2 gives x 500 to 502, from paddingTop down to the height
            // minus paddingBottom.
            int right = layoutParams.rightMargin + childAt.getRight();
            int dividerRight = this.dividerHeight + right;
            if (this.divider != null) {
                this.divider.setBounds(right, paddingTop, dividerRight, measuredHeight);
                this.divider.draw(canvas);
            }
            if (this.paint != null) {
                canvas.drawRect(right, paddingTop, dividerRight, measuredHeight, this.paint);
            }
        }
    }
}
