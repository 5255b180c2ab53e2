package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.calvizo.launcher.ui.gallery3d.texture.Texture;

/**
 * Draws a large image in square tiles. The image comes from an {@link ImageSource}.
 */
public class TileRenderer {

    /**
     * An image that hands out a small preview and its tiles one by one.
     */
    public interface ImageSource {
        int getTileSize();

        int getImageWidth();

        int getImageHeight();

        int getRotation();

        Texture getPreview();

        /**
         * The tile whose top-left corner is (x, y) at the level, drawn into reuse when it is
         * given.
         */
        Bitmap getTile(int level, int x, int y, Bitmap reuse);
    }

    /**
     * Screens larger than 2048 px on their long side use 512 px tiles, others 256 px.
     */
    public static int getTileSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels) > 2048 ? 512 : 256;
    }
}
