package com.calvizo.framework.privacy;

import java.util.ArrayList;

/**
 * The risks the privacy check goes through, with their weights; together they weigh 100.
 */
public final class ProtectionRegistry {

    private ProtectionRegistry() {
    }

    /**
     * A new list of all risks, in the order they are offered.
     */
    public static ArrayList<ProtectionItem> getAll() {
        ArrayList<ProtectionItem> items = new ArrayList<>();
        items.add(new ProtectionItem(8, 30));
        items.add(new ProtectionItem(1, 30));
        items.add(new ProtectionItem(48, 20));
        items.add(new ProtectionItem(64, 20));
        return items;
    }
}
