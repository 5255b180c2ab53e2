package com.calvizo.launcher.accessibility;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.CellLayout;

/**
 * The cells of a workspace page during an accessible drag: the free ones, and the dragged icon's
 * own, are offered.
 */
public class WorkspaceCellAccessibilityHelper extends CellAccessibilityHelper {

    public WorkspaceCellAccessibilityHelper(CellLayout cellLayout) {
        super(cellLayout);
    }

    @Override
    protected int getCellIndex(int index) {
        // A cell taken by another item gets the invalid id. Icons take one cell.
        int x = index % cellLayout.getCountX();
        int y = index / cellLayout.getCountX();
        return cellLayout.isRegionVacant(x, y, 1, 1, dragController.getDragInfo().item)
                ? index : Integer.MIN_VALUE;
    }

    @Override
    protected String getCellDescription(int virtualViewId) {
        return context.getString(R.string.action_move_here);
    }

    @Override
    protected String getActionLabel(int virtualViewId) {
        return context.getString(R.string.item_moved);
    }
}
