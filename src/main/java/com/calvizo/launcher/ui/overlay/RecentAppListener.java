/*
 * Told of taps and long presses on a recent app; RecentAppItemView passes the package name.
 */
package com.calvizo.launcher.ui.overlay;

public interface RecentAppListener {
    public void onAppClick(Object data);
    public void onAppLongClick(Object data);
}
