/*
 * Callback that reports a chosen MediaBean together with its list position.
 */
package com.calvizo.launcher.adapter;

import com.calvizo.launcher.data.MediaBean;

public interface OnMediaSelectedListener {
    void onMediaSelected(int position, MediaBean media);
}
