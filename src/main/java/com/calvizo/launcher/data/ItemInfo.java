package com.calvizo.launcher.data;

/**
 * Base of every item the launcher places on a screen: its span in cells.
 */
public class ItemInfo {

    public int spanX = 1;
    public int spanY = 1;
}
