package com.calvizo.framework.privacy;

/**
 * Told when a protection request starts and, when it ends, how many of its items could not be
 * protected (0 = all done).
 */
public interface PrivacyScanListener {

    void onProtectStarted();

    void onCountChanged(int remaining);
}
