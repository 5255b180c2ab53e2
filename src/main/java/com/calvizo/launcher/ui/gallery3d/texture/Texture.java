package com.calvizo.launcher.ui.gallery3d.texture;

/**
 * An image the tile renderer can draw, of a known size.
 */
public abstract class Texture {

    public abstract int getWidth();

    public abstract int getHeight();
}
