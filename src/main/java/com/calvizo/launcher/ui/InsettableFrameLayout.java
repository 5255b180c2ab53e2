/*
 * Keeps children clear of the system window insets by adding the insets to the margins of each
 * child whose layout params are InsetLayoutParams. The last insets seen are stored, and each
 * fitSystemWindows adds only the difference from them, while a child added later gets the full
 * current insets once. The checkLayoutParams and generateLayoutParams overrides convert children
 * added with other params, so they take part too.
 */
package com.calvizo.launcher.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout that moves its children inside the system insets (status and navigation bars).
 * Only children with {@link InsetLayoutParams} are moved.
 */
public class InsettableFrameLayout extends FrameLayout {

    /**
     * Insets already applied to the children's margins; all zero until the first call.
     */
    private final Rect insets = new Rect();

    public InsettableFrameLayout(Context context) {
        super(context);
    }

    public InsettableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect newInsets) {
        // Children must be updated before the field is overwritten, because the old value is the
        // base of the difference.
        for (int i = 0; i < getChildCount(); i++) {
            setFrameLayoutChildInsets(getChildAt(i), newInsets, insets);
        }
        insets.set(newInsets);
        // Returning true marks the insets as consumed.
        return true;
    }

    private void setFrameLayoutChildInsets(View child, Rect newInsets, Rect oldInsets) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof InsetLayoutParams)) {
            return;
        }
        InsetLayoutParams lp = (InsetLayoutParams) params;
        // Only the change since the last insets is applied, so margins set by the child stay.
        lp.topMargin += newInsets.top - oldInsets.top;
        lp.leftMargin += newInsets.left - oldInsets.left;
        lp.rightMargin += newInsets.right - oldInsets.right;
        lp.bottomMargin += newInsets.bottom - oldInsets.bottom;
        child.setLayoutParams(lp);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A new child gets the full current insets, measured against an empty Rect.
        setFrameLayoutChildInsets(child, insets, new Rect());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new InsetLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new InsetLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof InsetLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        InsetLayoutParams lp = new InsetLayoutParams(p.width, p.height);
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) p;
            // Margins and gravity are copied, so a converted child keeps its placement before the
            // insets are added.
            lp.setMargins(mp.leftMargin, mp.topMargin, mp.rightMargin, mp.bottomMargin);
        }
        if (p instanceof FrameLayout.LayoutParams) {
            lp.gravity = ((FrameLayout.LayoutParams) p).gravity;
        }
        return lp;
    }

    public static class InsetLayoutParams extends FrameLayout.LayoutParams {
        public InsetLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public InsetLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
