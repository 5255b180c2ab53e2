/*
 * Base panel for the setting guides. It inflates a layout with a description, OK and cancel
 * buttons, an image and a repeating ripple, and routes the two buttons to a GuideClickListener.
 * The constructor calls initViews, so a subclass override of initViews or getLayoutResource runs
 * before that subclass's constructor body and field initializers. The listeners read the callback
 * field at click time, so a later setClickCallback replaces the target.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.RippleBackground;

/**
 * class for 4th edition default setting guide view
 */
public class ForthEditionSettingGuideView extends FrameLayout {

    protected View rootView;
    protected TextView descriptionView;
    protected TextView okButton;
    protected TextView cancelButton;
    protected ImageView postImage;
    protected RippleBackground rippleButton;
    /**
     * Kept as a field so subclasses can route extra buttons to the same listener, as
     * MessageBoxGuideView does.
     */
    protected GuideClickListener callback;

    public void setClickCallback(GuideClickListener callback) {
        this.callback = callback;
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForthEditionSettingGuideView.this.callback.onPrimaryClick();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForthEditionSettingGuideView.this.callback.onSecondaryClick();
            }
        });
    }

    public ForthEditionSettingGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(Context context) {
        // Any layout a subclass returns must contain all five ids, since each is looked up and the
        // ripple is started right away.
        rootView = inflate(context, getLayoutResource(), this);

        descriptionView = (TextView) rootView.findViewById(R.id.description);
        okButton = (TextView) rootView.findViewById(R.id.ok_button);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_button);
        postImage = (ImageView) rootView.findViewById(R.id.post_image);
        rippleButton = (RippleBackground) rootView
                .findViewById(R.id.ripple_button);
        rippleButton.startRepeating();
    }

    protected int getLayoutResource() {
        return R.layout.forth_edition_setting_guide_view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
