/*
 * Callbacks for a view being shown or hidden; NO_OP is a shared instance that ignores both.
 */
package com.calvizo.launcher.ui.view;

public interface ViewVisibilityListener {

    ViewVisibilityListener NO_OP = new ViewVisibilityListener() {
        @Override
        public void onShown() {
        }

        @Override
        public void onHidden() {
        }
    };

    void onShown();

    void onHidden();
}
