/*
 * Listener interfaces the guide views call on a stop tap, a dismissal, and the end of the hide
 * animation.
 */
package com.calvizo.launcher.ui.userguideanim;

/**
 * guide callbacks
 */
public class GuideCallbacks {
    public interface StopClickListener {
        void onStopClick();
    }

    public interface GuideDismissListener {
        void onDismiss();
    }

    public interface HideFinishedListener {
        void onHideFinished();
    }
}
