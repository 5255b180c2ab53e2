/*
 * Wraps a platform BitmapRegionDecoder so callers can read an image's size and decode parts of it
 * through TileSource. Instances are only built by create, which returns null when no decoder can
 * be made.
 */
package com.calvizo.launcher.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class BitmapRegionTileSource implements TileSource {
    BitmapRegionDecoder decoder;

    private BitmapRegionTileSource(BitmapRegionDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Returns null rather than throwing when the stream can't be opened as a region decoder; the
     * IOException is logged, and isShareable is passed straight to the decoder.
     */
    public static BitmapRegionTileSource create(
            InputStream inputStream, boolean isShareable) {
        BitmapRegionTileSource source = null;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(
                    inputStream, isShareable);
            if (decoder != null) {
                source = new BitmapRegionTileSource(decoder);
            }
        } catch (IOException e) {
            Log.w("BitmapRegionTileSource", "getting decoder failed", e);
        }
        return source;
    }

    @Override
    public int getWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getHeight() {
        return decoder.getHeight();
    }

    @Override
    public Bitmap decodeRegion(Rect wantRegion, BitmapFactory.Options options) {
        return decoder.decodeRegion(wantRegion, options);
    }
}
