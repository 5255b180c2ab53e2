/*
 * A guide variant that uses its own layout and forwards clicks on the layout's root to a
 * GuideClickListener. setSceneShown is emptied, so show() and hide() do nothing here. reset()
 * still restores the layout and plays the scenes, because it calls playScenes directly.
 */
package com.calvizo.launcher.ui.userguideanim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.fortheditionguide.GuideClickListener;

public class PermissionSettingGuideViewSecondEdition extends PermissionSettingGuideView {


    /**
     * EMPTY stands in until setClickCallback is called, so an early click has something to call.
     */
    protected GuideClickListener guideStep = GuideClickListener.EMPTY;

    public PermissionSettingGuideViewSecondEdition(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor has already inflated the layout returned by the override below, so
        // guide_parent must exist in that layout.
        findViewById(R.id.guide_parent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onGuideClick();

            }
        });

    }

    public PermissionSettingGuideViewSecondEdition(Context context) {
        this(context, null);
    }

    public PermissionSettingGuideViewSecondEdition(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void onGuideClick() {

        guideStep.onPrimaryClick();

    }


    @Override
    public void setSceneShown(boolean isFirstScene) {

    }


    @Override
    protected int getLayoutResInt() {
        return R.layout.permission_guide_view_second_edition;
    }

    /**
     * A null argument replaces EMPTY, and the next click on the guide would then throw.
     */
    public void setClickCallback(GuideClickListener guideStep) {
        this.guideStep = guideStep;
    }
}
