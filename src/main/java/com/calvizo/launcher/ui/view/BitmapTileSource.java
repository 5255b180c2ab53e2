/*
 * Serves regions of a bitmap already fully decoded in memory. Each region is made by drawing the
 * whole bitmap, shifted and scaled, onto a new bitmap of the region's sampled size. The Canvas and
 * Paint are created on the first decode and reused after that.
 */
package com.calvizo.launcher.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.InputStream;

class BitmapTileSource implements TileSource {

    Bitmap bitmap;
    Canvas canvas;
    Paint paint;

    private BitmapTileSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns null when BitmapFactory cannot decode the stream.
     */
    public static BitmapTileSource decode(InputStream inputStream) {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapTileSource(bitmap);
        }
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public Bitmap decodeRegion(Rect wantRegion, BitmapFactory.Options options) {
        if (canvas == null) {
            canvas = new Canvas();
            paint = new Paint();
            paint.setFilterBitmap(true);
        }
        // An inSampleSize of 0 or less counts as 1. For example, a 512x256 region at sample size 2
        // gives a 256x128 bitmap, with the source drawn at half scale.
        int sampleSize = Math.max(options.inSampleSize, 1);
        Bitmap bitmap = Bitmap.createBitmap(wantRegion.width() / sampleSize,
                wantRegion.height() / sampleSize, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        canvas.scale(1f / sampleSize, 1f / sampleSize);
        canvas.drawBitmap(this.bitmap, -wantRegion.left, -wantRegion.top, paint);
        canvas.restore();
        // Detaching the output means the shared canvas keeps no reference to the bitmap it
        // returns.
        canvas.setBitmap(null);
        return bitmap;
    }
}
