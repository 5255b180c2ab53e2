/*
 * Reorders a list of protection items in place so that items with ids 8, 1, 48 and 64 lead it in
 * that order, while all other items keep their relative order. Only the first item with each id is
 * moved, and an id that is absent is skipped. The list must support remove and add-at-index.
 */
package com.calvizo.launcher.ui.privacy;

import com.calvizo.framework.privacy.ProtectionItem;

import java.util.List;

public class PriorityOrderer {
    // Each pass moves the first matching item to the front, so the last pass's item ends up first.
    public static void prioritize(List<ProtectionItem> list) {
        // Example: ids [5, 1, 64, 8] become [64, 5, 1, 8] after this pass, [1, 64, 5, 8] after the
        // id 1 pass, and [8, 1, 64, 5] at the end.
        for (int i = 0; i < list.size(); ++i) {
            final ProtectionItem item = list.get(i);
            if (item.id == 64) {
                list.remove(item);
                list.add(0, item);
                // Stops the pass at the first match, so the loop never continues over indices the
                // move has just shifted.
                break;
            }

        }
        for (int i = 0; i < list.size(); ++i) {
            final ProtectionItem item = list.get(i);
            if (item.id == 48) {
                list.remove(item);
                list.add(0, item);
                break;
            }
        }
        for (int i = 0; i < list.size(); ++i) {
            final ProtectionItem item = list.get(i);
            if (item.id == 1) {
                list.remove(item);
                list.add(0, item);
                break;
            }
        }
        for (int i = 0; i < list.size(); ++i) {
            final ProtectionItem item = list.get(i);
            if (item.id == 8) {
                list.remove(item);
                list.add(0, item);
                break;
            }
        }
    }
}
