/*
 * A phone whose inner container holds the pin code scene, inflated into frameContainer after the
 * parent constructor has created that container; pinCodeScene is then driven by AnimationScene.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calvizo.launcher.R;

public class PhoneViewForFinalScene extends PhoneView {
    protected PinCodeScene pinCodeScene;

    public PhoneViewForFinalScene(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateContent(context);
    }

    public PhoneViewForFinalScene(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneViewForFinalScene(final Context context) {
        this(context, null);
    }

    protected void inflateContent(final Context context) {
        FrameLayout.inflate(context, R.layout.first_anim_phone_view_final_scene_content, frameContainer);
        // Found in this view's tree, which now includes the inflated content.
        pinCodeScene = (PinCodeScene) findViewById(R.id.pin_code_scene_in_phone);
    }
}
