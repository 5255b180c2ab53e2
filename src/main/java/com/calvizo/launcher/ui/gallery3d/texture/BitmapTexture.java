/*
 * Wraps a bitmap as a Texture whose width and height are read from that bitmap on every call.
 */
package com.calvizo.launcher.ui.gallery3d.texture;

import android.graphics.Bitmap;

/**
 * A texture holding a bitmap.
 */
public class BitmapTexture extends Texture {

    private final Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
