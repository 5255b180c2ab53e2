package com.calvizo.launcher.ui.privacy;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.calvizo.launcher.account.util.AccessibilityPermissionGuide;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.ui.fiftheditionguide.CompleteCallback;
import com.calvizo.launcher.ui.view.ViewVisibilityListener;

/**
 * Message protection needs three grants: the accessibility service, notification access and usage
 * access. checkPermissions opens the settings of the first one missing (the accessibility one with
 * its animated guide above it); while a grant is still missing when the user is back, the page
 * offers to retry, which opens the next one.
 */
public class PrivacyPresenter implements PrivacyCallback {

    private final Activity activity;

    private CompleteCallback stepListener = CompleteCallback.NONE;

    private ViewVisibilityListener viewState = ViewVisibilityListener.NO_OP;

    private AccessibilityPermissionGuide accessibilityGuide;

    /**
     * The score range the page moves through once the messages are protected.
     */
    private int progressStart;
    private int progressEnd;

    public PrivacyPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setProgressRange(int start, int end) {
        progressStart = start;
        progressEnd = end;
    }

    @Override
    public void setStepListener(CompleteCallback listener) {
        stepListener = listener == null ? CompleteCallback.NONE : listener;
    }

    @Override
    public void setViewState(ViewVisibilityListener listener) {
        viewState = listener == null ? ViewVisibilityListener.NO_OP : listener;
    }

    @Override
    public void onResume() {
        viewState.onHidden();
        if (!LauncherDefaultUtils.hasAllPermissions(activity)) {
            stepListener.onComplete();
        }
    }

    @Override
    public void checkPermissions() {
        if (!LauncherDefaultUtils.isAccessibilityServiceEnabled(activity)) {
            if (accessibilityGuide == null) {
                accessibilityGuide = new AccessibilityPermissionGuide(activity);
            }
            viewState.onShown();
            accessibilityGuide.openSettings();
        } else if (!LauncherDefaultUtils.hasNotificationAccess(activity)) {
            viewState.onShown();
            LauncherDefaultUtils.startIntentSafely(activity,
                    new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else if (!LauncherDefaultUtils.hasUsageAccess(activity)) {
            viewState.onShown();
            LauncherDefaultUtils.startIntentSafely(activity,
                    new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else {
            stepListener.onComplete();
        }
    }

    @Override
    public void onDisarm() {
        if (activity.isFinishing() && accessibilityGuide != null) {
            accessibilityGuide.release();
            accessibilityGuide = null;
        }
    }
}
