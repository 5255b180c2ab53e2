/*
 * Folder variant that offsets each page by the cells on earlier pages, so ids stay page-local
 * while descriptions give a folder-wide, one-based position.
 */
package com.calvizo.launcher.accessibility;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.FolderPagedView;

public class FolderCellAccessibilityHelper extends CellAccessibilityHelper {

    private final FolderPagedView folderView;
    private final int cellOffset;

    public FolderCellAccessibilityHelper(CellLayout cellLayout) {
        super(cellLayout);
        folderView = (FolderPagedView) cellLayout.getParent();
        int pageOffset = folderView.indexOfChild(cellLayout);
        // This counts the cells on earlier pages: the third page (child index 2) of a 4 by 3 grid
        // starts at 2 * 4 * 3 = 24.
        cellOffset = pageOffset * cellLayout.getCountX() * cellLayout.getCountY();
    }

    @Override
    protected int getCellIndex(int cellDrawPos) {
        // With 26 allocated items and offset 24, any index above 1 resolves to 1, so only cells 0
        // and 1 are listed.
        return Math.min(cellDrawPos, folderView.getAllocatedContentSize() - cellOffset - 1);
    }

    @Override
    protected String getCellDescription(int virtualViewId) {
        return context.getString(R.string.move_to_position, cellOffset + virtualViewId + 1);
    }

    @Override
    protected String getActionLabel(int virtualViewId) {
        return context.getString(R.string.item_moved);
    }

}
