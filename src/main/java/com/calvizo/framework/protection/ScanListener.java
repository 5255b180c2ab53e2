package com.calvizo.framework.protection;

/**
 * Told how many risks a privacy scan has found so far and when it is done.
 */
public interface ScanListener {

    void onCountChanged(int count);

    void onScanComplete();
}
