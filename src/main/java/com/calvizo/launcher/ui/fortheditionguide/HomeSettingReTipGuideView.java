/*
 * Default-home guide panel that differs from the base only in its layout. The inherited initViews
 * inflates that layout and looks up the same five ids, so it must contain them all.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.util.AttributeSet;

import com.calvizo.launcher.R;

public class HomeSettingReTipGuideView extends ForthEditionSettingGuideView {

    public HomeSettingReTipGuideView(Context context) {
        this(context, null);
    }

    public HomeSettingReTipGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSettingReTipGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.forth_edition_default_home_setting_fail_guide_view;
    }

}
