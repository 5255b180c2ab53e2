/*
 * Create-account guide panel: the shared layout of ForthEditionSettingGuideView with the cancel
 * text underlined.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CreateAccountGuideView extends ForthEditionSettingGuideView {

    public CreateAccountGuideView(Context context) {
        this(context, null);
    }

    public CreateAccountGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateAccountGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Runs from the superclass constructor after inflation; OR-ing adds underline and keeps
        // the existing paint flags.
        cancelButton.setPaintFlags(cancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cancelButton.postInvalidate();
    }
}
