/*
 * A favorites folder row: the constructor marks it itemType 2, and its items keep the order they
 * were added.
 */
package com.calvizo.launcher.data;

import java.util.ArrayList;

/**
 * A folder of launcher items.
 */
public class ItemGroup extends LauncherItem {

    public final ArrayList<LauncherItem> items = new ArrayList<LauncherItem>();

    public ItemGroup() {
        itemType = 2;
    }

    public void add(LauncherItem item) {
        items.add(item);
    }
}
