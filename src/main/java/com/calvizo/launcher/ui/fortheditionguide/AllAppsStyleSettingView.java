/*
 * Inflates a style-choice panel with horizontal and vertical radio buttons and an OK button, and
 * reports the choice through a ValueCallback. Every constructor ends in initViews, which checks
 * horizontal by default and starts the ripple animation. setClickCallback attaches the OK listener
 * to the button already inflated, so it must run after construction.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.ValueCallback;
import com.calvizo.launcher.account.view.RippleBackground;

public class AllAppsStyleSettingView extends FrameLayout {

    protected View rootView;
    protected TextView okButton;
    protected RadioButton horizontalButton, verticalButton;
    /**
     * NO_OP keeps the field non-null before setClickCallback runs; the OK listener calls the
     * callback passed in, not this field.
     */
    protected ValueCallback styleCallback = ValueCallback.NO_OP;

    public AllAppsStyleSettingView(Context context) {
        this(context, null);
    }

    public AllAppsStyleSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsStyleSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setClickCallback(final ValueCallback callback) {
        this.styleCallback = callback;
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends true when horizontal is checked and false otherwise.
                callback.accept(horizontalButton.isChecked());
            }
        });
    }

    protected void initViews(Context context) {
        rootView = inflate(context, getLayoutResource(), this);
        okButton = (TextView) rootView
                .findViewById(R.id.ok_button);
        horizontalButton = (RadioButton) rootView.findViewById(R.id.horizontal_style);
        verticalButton = (RadioButton) rootView.findViewById(R.id.vertical_style);
        // Horizontal starts checked, so OK pressed without a change reports true.
        horizontalButton.setChecked(true);
        verticalButton.setChecked(false);

        ((RippleBackground) rootView
                .findViewById(R.id.ripple_button)).startRepeating();
    }

    /**
     * An overriding layout must still contain ok_button, both radio ids and ripple_button, since
     * initViews looks each one up.
     */
    protected int getLayoutResource() {
        return R.layout.all_apps_style_setting_guide_view;
    }
}
