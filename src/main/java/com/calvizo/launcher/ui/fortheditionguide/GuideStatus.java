/*
 * Status queries and cleanup that every guide controller exposes.
 */
package com.calvizo.launcher.ui.fortheditionguide;

public interface GuideStatus {

    boolean isViewShown();

    boolean isTipsShowing();

    boolean isTipsVisible();

    void removeTips();

    boolean hasView();

    void clearAll();

}
