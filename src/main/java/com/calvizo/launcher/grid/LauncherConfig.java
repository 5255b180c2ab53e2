package com.calvizo.launcher.grid;

import android.util.DisplayMetrics;

/**
 * The grid the launcher lays its screens out on: rows and columns of a screen, hotseat cells, and
 * the rows and columns of a folder.
 */
public class LauncherConfig {

    public int rowCount;
    public int columnCount;
    public int hotseatSize;
    public int gridColumns;
    public int gridRows;

    /**
     * Icon and label sizes of the grid, in dp and sp; GridMetrics turns them into px.
     */
    public int iconSize = 56;
    public int iconTextSize = 12;
    public int hotseatIconSize = 56;
    public float titleSize = 12f;
    /**
     * All apps shows at least this many columns.
     */
    public int minAllAppsColumns = 4;

    /**
     * The display size in px.
     */
    public final Screen screen = new Screen();

    public static class Screen {
        public int width;
        public int height;

        public void set(DisplayMetrics dm) {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
    }

    public LauncherConfig(int rowCount, int columnCount, int hotseatSize, int gridColumns, int gridRows) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.hotseatSize = hotseatSize;
        this.gridColumns = gridColumns;
        this.gridRows = gridRows;
    }
}
