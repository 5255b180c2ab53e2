package com.calvizo.framework.app;

/**
 * Sizes of one package in bytes, filled by AppPackageSizeStatsObserver.
 */
public final class AppPackageSize {

    public long codeSize;
    public long dataSize;
    public long cacheSize;

    public long externalCodeSize;
    public long externalDataSize;
    public long externalCacheSize;
    public long externalMediaSize;
    public long externalObbSize;

    /**
     * Every internal and external size added up.
     */
    public long getTotalSize() {
        return codeSize + dataSize + cacheSize + externalCodeSize + externalDataSize
                + externalCacheSize + externalMediaSize + externalObbSize;
    }
}
