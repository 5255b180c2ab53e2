/*
 * Binder callback that copies the sizes from a PackageStats into an AppPackageSize and then counts
 * down a latch, so that a thread waiting on that latch reads the filled fields once it is
 * released.
 */
package com.calvizo.framework.app;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

final class AppPackageSizeStatsObserver extends IPackageStatsObserver.Stub {
    private final AppPackageSize mAppPackageSize;

    private final CountDownLatch mSignal;

    public AppPackageSizeStatsObserver(AppPackageSize mAppPackageSize,
            CountDownLatch signal) {
        this.mAppPackageSize = mAppPackageSize;
        this.mSignal = signal;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

        mAppPackageSize.codeSize = pStats.codeSize;
        mAppPackageSize.dataSize = pStats.dataSize;
        mAppPackageSize.cacheSize = pStats.cacheSize;

        mAppPackageSize.externalCodeSize = pStats.externalCodeSize;
        mAppPackageSize.externalDataSize = pStats.externalDataSize;
        mAppPackageSize.externalCacheSize = pStats.externalCacheSize;
        mAppPackageSize.externalMediaSize = pStats.externalMediaSize;
        mAppPackageSize.externalObbSize = pStats.externalObbSize;

        // The count-down comes after all the copies, so every write above happens-before await
        // returns in the waiting thread.
        mSignal.countDown();
    }
}
