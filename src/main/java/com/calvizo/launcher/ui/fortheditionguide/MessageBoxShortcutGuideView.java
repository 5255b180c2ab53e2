/*
 * Message-box shortcut guide panel: the base panel with its own layout. initViews only defers to
 * the base, so that layout must hold all five base ids.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.util.AttributeSet;

import com.calvizo.launcher.R;

/**
 * The two-argument constructor lets this view be inflated from XML.
 */
public class MessageBoxShortcutGuideView extends ForthEditionSettingGuideView {
    public MessageBoxShortcutGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageBoxShortcutGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.message_box_shortcut_guide_view;
    }
}
