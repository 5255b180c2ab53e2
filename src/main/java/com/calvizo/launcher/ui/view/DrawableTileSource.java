/*
 * Presents a drawable as a tiled image. Each tile is rendered on demand by drawing the drawable at
 * its intrinsic size, shifted by the tile's origin. A reduced preview is rendered once and kept as
 * a cached texture. Rotation is always 0, and the tile size comes from TileRenderer.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calvizo.launcher.ui.gallery3d.texture.BitmapTexture;
import com.calvizo.launcher.ui.gallery3d.texture.Texture;

public class DrawableTileSource implements TileRenderer.ImageSource {
    private int tileSize;
    private Drawable drawable;
    private int maxSize;
    private BitmapTexture cache;

    public DrawableTileSource(Context context, Drawable drawable, int size) {
        this.tileSize = TileRenderer.getTileSize(context);
        this.drawable = drawable;
        // The preview's sides are capped at the requested size and never go above 1024. A size of
        // 0 turns the preview off, so getPreview returns null.
        this.maxSize = Math.min(size, 1024);
    }

    @Override
    public int getTileSize() {
        return this.tileSize;
    }

    @Override
    public int getImageWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getImageHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public Texture getPreview() {
        BitmapTexture cache;
        Canvas canvas;
        if (this.maxSize == 0) {
            cache = null;
        } else {
            if (this.cache == null) {
                float width = this.getImageWidth();
                float height = this.getImageHeight();
                // Halving keeps the aspect ratio until both sides are at most maxSize. For example,
                // with a maxSize of 1024, 3000x2000 becomes 1500x1000 and then 750x500.
                while (width > this.maxSize || height > this.maxSize) {
                    width /= 2;
                    height /= 2;
                }
                // A non-positive intrinsic size, which a drawable reports when it has none, falls
                // back to a 512-pixel side.
                if (width <= 0) width = 512;
                if (height <= 0) height = 512;

                Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                this.drawable.setBounds(new Rect(0, 0, (int) width, (int) height));
                this.drawable.draw(canvas);
                canvas.setBitmap(null);
                this.cache = new BitmapTexture(bitmap);
            }
            cache = this.cache;
        }
        return cache;
    }

    @Override
    public Bitmap getTile(int level, int x, int y, Bitmap bitmap) {
        int tileSize = this.getTileSize();
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Rect r = new Rect(0, 0, this.getImageWidth(), this.getImageHeight());
        r.offset(-x, -y);
        this.drawable.setBounds(r);
        this.drawable.draw(canvas);
        canvas.setBitmap(null);
        return bitmap;
    }
}
