/*
 * First default-home guide panel. It reuses the shared layout and sets its own image, description
 * and button text. It hides the cancel button and lays the content out again as a white block
 * pinned to the bottom.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.ViewUtils;

public class HomeSettingFirstGuideView extends ForthEditionSettingGuideView {
    public HomeSettingFirstGuideView(Context context) {
        this(context, null);
    }

    public HomeSettingFirstGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSettingFirstGuideView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        // Runs from the superclass constructor after inflation, so the base views are found but
        // this class's constructor body has not run.
        postImage.setImageResource(R.drawable.four_edition_guide_default_home_post);

        descriptionView.setText(context.getString(R.string.set_default_home_guide_description));

        okButton.setText(context.getString(R.string.set_default_home_guide_button));
        ViewUtils.hideViews(cancelButton);
        layoutViews();
    }

    private void layoutViews() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the description gets equal side margins and
        // its own bottom margin.
        LinearLayout.LayoutParams descriptionLP = new LinearLayout.LayoutParams(-1, -2);
        descriptionLP.setMargins(getResources().getDimensionPixelSize(R.dimen.create_account_guide_description_text_x_alias_margin), 0,
                getResources().getDimensionPixelSize(R.dimen.create_account_guide_description_text_x_alias_margin),
                getResources().getDimensionPixelSize(R.dimen.default_home_setting_first_guide_description_margin_bottom));

        // LinearLayout params go to the ripple button and description, and FrameLayout params with
        // bottom gravity go to post_media_container.
        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.default_home_setting_first_guide_button_height));
        lpButton.setMargins(0, 0, 0, 0);

        View contentContainer = findViewById(R.id.post_media_container);
        LayoutParams lpContainer = new LayoutParams(-1, -2);
        lpContainer.gravity = Gravity.BOTTOM;
        lpContainer.setMargins(0, 0, 0, 0);
        contentContainer.setBackgroundColor(Color.WHITE);
        rippleButton
                .setBackgroundColor(getResources().getColor(R.color.create_account_create_button_bg_fill_color));
        // Any exception is printed and swallowed, leaving the remaining params unset.
        try {
            contentContainer.setLayoutParams(lpContainer);
            rippleButton
                    .setLayoutParams(lpButton);
            descriptionView.setLayoutParams(descriptionLP);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
