/*
 * Declares what a window overlay supplies: its view and window layout params, lifecycle calls, and
 * visible and loaded state queries.
 */
package com.calvizo.launcher.service.recents;

import android.view.View;
import android.view.WindowManager;

interface OverlayContract {

    View getView();

    WindowManager.LayoutParams getLayoutParams();

    void start(String packageName);

    void show();

    void hide();

    void reset();

    void releaseView();

    boolean isVisible();

    boolean isLoaded();
}
