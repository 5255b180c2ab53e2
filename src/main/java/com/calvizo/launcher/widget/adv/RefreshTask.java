/*
 * A task that adds the refresh button to the given CustomAdvView when run, so that the call can
 * wait until layout is ready.
 */
package com.calvizo.launcher.widget.adv;

import com.calvizo.launcher.util.Task;

final class RefreshTask implements Task {

    private final CustomAdvView view;

    private RefreshTask(CustomAdvView adRealView) {
        this.view = adRealView;
    }

    static Task of(CustomAdvView adRealView) {
        return new RefreshTask(adRealView);
    }

    @Override
    public void run() {
        view.showRefreshButton();
    }
}
