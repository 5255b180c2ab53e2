/*
 * A guide that reuses NotificationPermissionGuide but supplies the second-edition setting view. It
 * also registers itself as that view's click listener: the primary click hides the guide, and an
 * optional Runnable runs after the service connects.
 */
package com.calvizo.launcher.account.util;

import android.app.Activity;
import android.content.Context;

import com.calvizo.launcher.ui.fortheditionguide.GuideClickListener;
import com.calvizo.launcher.ui.userguideanim.PermissionSettingGuideView;
import com.calvizo.launcher.ui.userguideanim.PermissionSettingGuideViewSecondEdition;

/**
 * 第二版引导
 */
public class PermissionSecondEditionGuide extends NotificationPermissionGuide implements GuideClickListener {
    protected Runnable clickCallback;

    public PermissionSecondEditionGuide(Activity activity) {
        super(activity);
        // The listener is wired only when the view built for the superclass is the second-edition
        // type; any other view gets no click callback.
        if (settingGuideView instanceof PermissionSettingGuideViewSecondEdition)
            ((PermissionSettingGuideViewSecondEdition) settingGuideView).setClickCallback(this);
    }

    @Override
    public PermissionSettingGuideView createSettingGuideView(Context context) {
        return new PermissionSettingGuideViewSecondEdition(context);
    }

    @Override
    public void onPrimaryClick() {
        // The primary button only requests hiding; the secondary button deliberately does nothing.
        requestHide();
    }

    @Override
    public void onSecondaryClick() {

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Runs after the superclass handling, and only when a callback was set through
        // setClickCallback2.
        if (clickCallback != null) clickCallback.run();
    }

    public void setClickCallback2(Runnable clickCallback) {
        // Replaces any earlier callback; passing null disables it.
        this.clickCallback = clickCallback;
    }
}
