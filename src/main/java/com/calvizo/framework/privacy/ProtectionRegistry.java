package com.calvizo.framework.privacy;

import java.util.ArrayList;

/**
 * The risks the privacy check goes through, with their weights; together they weigh 100.
 */
public final class ProtectionRegistry {

    /**
     * What the last privacy scan found (PrivacyManager.scan): the apps the guest space still
     * shows (1) and the pictures and videos still in the gallery (48).
     */
    private static final ArrayList<Object> FOUND_APPS = new ArrayList<>();
    private static final ArrayList<Object> FOUND_MEDIAS = new ArrayList<>();

    private ProtectionRegistry() {
    }

    /**
     * Replaces what was found for a risk; runs on the main thread, where the lists are read.
     */
    static void setFound(int id, ArrayList<?> found) {
        ArrayList<Object> list = id == 1 ? FOUND_APPS : id == 48 ? FOUND_MEDIAS : null;
        if (list != null) {
            list.clear();
            list.addAll(found);
        }
    }

    /**
     * A new list of all risks, in the order they are offered.
     */
    public static ArrayList<ProtectionItem> getAll() {
        ArrayList<ProtectionItem> items = new ArrayList<>();
        items.add(new ProtectionItem(8, 30));
        items.add(new ProtectionItem(1, 30, FOUND_APPS));
        items.add(new ProtectionItem(48, 20, FOUND_MEDIAS));
        items.add(new ProtectionItem(64, 20));
        return items;
    }
}
