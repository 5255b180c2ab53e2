package com.calvizo.launcher.accessibility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.calvizo.launcher.data.ItemInfo;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.FolderPagedView;
import com.calvizo.launcher.ui.Workspace;

/**
 * Moves an item by accessibility actions instead of a finger: while an accessible drag runs, the
 * pages the item is on expose their cells as "move here" targets; clicking one drops the item
 * there and announces it.
 */
public class AccessibilityController {

    /**
     * The item being moved and its view.
     */
    public static class DragInfo {
        public final ItemInfo info;
        public final View item;

        DragInfo(ItemInfo info, View item) {
            this.info = info;
            this.item = item;
        }
    }

    private DragInfo dragInfo;

    public DragInfo getDragInfo() {
        return dragInfo;
    }

    /**
     * Starts moving the item of a folder page or a workspace page: every page of the folder
     * offers its cells, a workspace page its free cells.
     */
    public void beginAccessibleDrag(View item, ItemInfo info) {
        ViewParent parent = item.getParent();
        if (parent instanceof CellLayout && parent.getParent() instanceof Workspace) {
            dragInfo = new DragInfo(info, item);
            ((CellLayout) parent).setAccessibilityHelper(new WorkspaceCellAccessibilityHelper((CellLayout) parent));
            return;
        }
        if (!(parent instanceof CellLayout) || !(parent.getParent() instanceof FolderPagedView)) {
            return;
        }
        dragInfo = new DragInfo(info, item);
        FolderPagedView pages = (FolderPagedView) parent.getParent();
        for (int i = 0; i < pages.getChildCount(); i++) {
            CellLayout page = (CellLayout) pages.getChildAt(i);
            page.setAccessibilityHelper(new FolderCellAccessibilityHelper(page));
        }
    }

    /**
     * Drops the item on the cell whose bounds are given, in the host page, then announces the
     * label.
     */
    public void handleAccessibleDrop(View host, Rect cellBounds, String label) {
        if (dragInfo == null || !(host instanceof CellLayout)) {
            return;
        }
        CellLayout page = (CellLayout) host;
        int[] cell = new int[2];
        page.pointToCell(cellBounds.centerX(), cellBounds.centerY(), cell);
        ViewParent parent = page.getParent();
        if (parent instanceof FolderPagedView) {
            FolderPagedView pages = (FolderPagedView) parent;
            int rank = pages.indexOfChild(page) * page.getCountX() * page.getCountY()
                    + cell[0] + cell[1] * page.getCountX();
            endAccessibleDrag(pages);
            pages.moveItemToRank(dragInfo.item, rank);
        } else if (parent instanceof Workspace) {
            endAccessibleDrag((Workspace) parent);
            ((Workspace) parent).moveToCell(dragInfo.item, page, cell[0], cell[1]);
        }
        dragInfo = null;
        host.announceForAccessibility(label);
    }

    private void endAccessibleDrag(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            ((CellLayout) pages.getChildAt(i)).setAccessibilityHelper(null);
        }
    }
}
