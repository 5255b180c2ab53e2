/*
 * Task that, when run, calls applyMeasuredHeight on the AdViewBase it was created for; AdViewBase
 * passes one to ViewLayoutUtils.onLayoutReady so that sizing happens after layout.
 */
package com.calvizo.framework.ads.ui;

import com.calvizo.launcher.util.Task;

/**
 * runnable to measure width and height
 */

final class MeasureRunnable implements Task {

    private final AdViewBase base;

    private MeasureRunnable(AdViewBase adViewBase) {

        this.base = adViewBase;
    }

    public static Task create(AdViewBase adViewBase) {

        return new MeasureRunnable(adViewBase);
    }


    @Override
    public void run() {

        base.applyMeasuredHeight();
    }
}
