/*
 * Two-button click contract for guide panels; EMPTY ignores both clicks.
 */
package com.calvizo.launcher.ui.fortheditionguide;

public interface GuideClickListener {

    void onPrimaryClick();

    void onSecondaryClick();

    GuideClickListener EMPTY = new GuideClickListener() {

        @Override
        public void onPrimaryClick() {

        }

        @Override
        public void onSecondaryClick() {

        }
    };
}
