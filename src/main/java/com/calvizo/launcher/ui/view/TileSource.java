/*
 * Contract for image sources that report their pixel size and decode a given rectangle with decode
 * options.
 */
package com.calvizo.launcher.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

interface TileSource {
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract Bitmap decodeRegion(
            Rect rect, BitmapFactory.Options options);
}
