/*
 * Placement of one user's home widget: owner, kind, container, screen and cell. The constructor
 * also writes the span into the inherited spanX and spanY.
 */
package com.calvizo.launcher.data;

/**
 * A home widget of one user (itemType 0 weather, 1 ad) on a screen.
 */
public class WidgetItemInfo extends ItemInfo {

    public long userId;
    public int itemType;
    public long container;
    public long screenId;
    public int cellX;
    public int cellY;

    public WidgetItemInfo(long userId, int itemType, long container, long screenId,
                          int cellX, int cellY, int spanX, int spanY) {
        this.userId = userId;
        this.itemType = itemType;
        this.container = container;
        this.screenId = screenId;
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
