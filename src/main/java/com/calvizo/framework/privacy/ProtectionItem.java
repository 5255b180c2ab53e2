package com.calvizo.framework.privacy;

import java.util.ArrayList;

/**
 * One risk of the privacy check: its id (8 default home, 1 hidden apps, 48 pictures and videos,
 * 64 notification access), how much it weighs in the risk score, whether the user has dealt with
 * it, and the items it concerns.
 */
public class ProtectionItem {

    public final int id;

    public final int level;

    public boolean needsAttention;

    private final ArrayList items;

    public ProtectionItem(int id, int level) {
        this(id, level, new ArrayList());
    }

    /**
     * The item lists what a scan found for it; the list is kept, not copied, so a scan that ends
     * later still reaches the item.
     */
    public ProtectionItem(int id, int level, ArrayList items) {
        this.id = id;
        this.level = level;
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
