/*
 * A phone-shaped frame inflated from a shared layout, whose frameParent and frameContainer are
 * exposed for resizing and for subclass content. Its width is always derived from its height, and
 * the static arrays give per-phone text and color resources in matching order.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;

public class PhoneView extends FrameLayout {
    /**
     * Indexed in parallel: entry i of each array belongs to the same phone.
     */
    public final static int[] phoneTextIds = new int[]{R.string.guide_view_5_myself, R.string.guide_view_5_lover, R.string.guide_view_5_colleague, R.string.guide_view_5_guest};
    public final static int[] phoneColorIds = new int[]{R.color.guide_view_5_myself, R.color.guide_view_5_lover, R.color.guide_view_5_colleague, R.color.guide_view_5_guest};

    protected Context context;

    public FrameLayout frameContainer;
    public LinearLayout frameParent;
    protected final float aspectRatio = .518f;
    public final String className = getClass().getSimpleName();

    public PhoneView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        setBackgroundColor(Color.TRANSPARENT);

        inflate(context, R.layout.first_anim_phone_view_layout, this);

        frameParent = (LinearLayout) findViewById(R.id.phone_frame_parent);
        frameContainer = (FrameLayout) findViewById(R.id.phone_frame_container);
    }

    public PhoneView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneView(final Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int oldHeight = 0xffffff & heightMeasureSpec;
        // The width keeps its own mode bits but takes its size from the height, e.g. a height of
        // 1000 gives a width of 518.
        int newWidth = ~0xffffff & widthMeasureSpec | (int) (oldHeight * aspectRatio);
        super.onMeasure(newWidth, heightMeasureSpec);
    }
}
