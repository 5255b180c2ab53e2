package com.calvizo.launcher.ui.view;

import com.calvizo.launcher.activity.LauncherActivity;

/**
 * Told about the launcher's moves between the workspace and all apps.
 */
public interface TransitionListener {

    void onLauncherTransitionPrepare(LauncherActivity launcher, boolean toWorkspace, boolean isAnimated);

    void onLauncherTransitionStart(LauncherActivity launcher, boolean toWorkspace, boolean isAnimated);

    /**
     * progress runs from 0 to 1.
     */
    void onLauncherTransitionStep(LauncherActivity launcher, float progress);

    void onLauncherTransitionEnd(LauncherActivity launcher, boolean toWorkspace, boolean isAnimated);
}
