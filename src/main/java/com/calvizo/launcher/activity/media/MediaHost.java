/*
 * Callbacks the media tab presenter uses to reach its host screen's pager, state, mode, task
 * posting and data.
 */
package com.calvizo.launcher.activity.media;

import android.support.v4.view.ViewPager;

import com.calvizo.framework.media.MediaManager;

public interface MediaHost {
    ViewPager getViewPager();
    void refreshState(boolean... isPrivate);
    void setMode(LauncherMediaActivity.EditMode mode);
    void postRunnable (Runnable runnable);
    MediaManager getDataManager();
}
