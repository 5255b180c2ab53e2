/*
 * Hook run after a tips bubble is removed; DEFAULT does nothing.
 */
package com.calvizo.launcher.ui.fortheditionguide;

public interface GuideType {

    void onTipsRemoved();

    GuideType DEFAULT = new GuideType() {
        @Override
        public void onTipsRemoved() {

        }

    };
}
