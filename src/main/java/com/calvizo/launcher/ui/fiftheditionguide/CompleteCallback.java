/*
 * Lets a caller react when an animation ends; NONE is a do-nothing default usable in place of
 * null.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

public interface CompleteCallback {

    /** Callback that does nothing. */
    public static final CompleteCallback NONE = new CompleteCallback() {
        @Override
        public void onComplete() {
        }
    };

    public void onComplete();
}
