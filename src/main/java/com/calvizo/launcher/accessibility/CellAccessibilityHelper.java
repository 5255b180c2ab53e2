/*
 * Exposes each cell of a CellLayout to accessibility services as a virtual view whose id is its
 * row-major index. Touch points map to cells, and each listed cell gets a description and a click
 * action. A click drops the item held by AccessibilityController into that cell's bounds, sized to
 * the drag's span. Subclasses choose which index a cell resolves to and the text shown for it.
 */
package com.calvizo.launcher.accessibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.calvizo.launcher.R;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.CellLayout;

import java.util.List;

/**
 * 为 CellLayout 的每个单元格提供无障碍虚拟视图, 以便将图标移动到指定位置。
 * 此类是基于现有的 {@link android.support.v4.widget.ExploreByTouchHelper} 类。
 *
 */
public abstract class CellAccessibilityHelper extends ExploreByTouchHelper implements View.OnClickListener {

    /**
     * A static scratch array, shared by every instance of every subclass, that receives
     * pointToCell results.
     */
    private static final int[] cellPosition = new int[2];

    /**
     * Reused for every bounds query, so the Rect returned by getCellBounds is overwritten on the
     * next call.
     */
    private final Rect cellRect = new Rect();

    protected final CellLayout cellLayout;
    protected final Context context;
    protected final AccessibilityController dragController;

    public CellAccessibilityHelper(CellLayout cellLayout) {
        super(cellLayout);
        this.cellLayout = cellLayout;
        context = this.cellLayout.getContext();
        // Read from IdGenerator's singleton at construction, so IdGenerator must already be
        // initialized when a helper is built.
        dragController = IdGenerator.getInstance().getAccessibilityController();
    }

    // 返回坐标处的虚拟视图 ID
    @Override
    protected int getVirtualViewAt(float x, float y) {
        // First check if it's within layout bounds
        if (x < 0 || y < 0 || x > cellLayout.getMeasuredWidth() || y > cellLayout.getMeasuredHeight()) {
            // Outside the layout: invalid virtual view id
            return Integer.MIN_VALUE;
        } else {
            // Otherwise determine what cell is being touched
            cellLayout.pointToCell((int) x, (int) y, cellPosition);
            // In a 4-column layout, cell (1, 2) gives 1 + 2 * 4 = 9; getCellIndex may then map
            // that index to another id.
            int index = cellPosition[0] + cellPosition[1] * cellLayout.getCountX();
            return getCellIndex(index);
        }
    }

    // 收集可见的虚拟视图 ID
    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        int countX = cellLayout.getCountX();
        int countSize = countX * cellLayout.getCountY();

        for (int i = 0; i < countSize; i++) {
            // A cell is listed only when getCellIndex maps it to itself, so cells folded onto
            // another index get no virtual view of their own.
            if (getCellIndex(i) == i) { virtualViewIds.add(i); }
            
        }
    }

    // 对虚拟视图执行操作; 16 为点击操作
    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // 16 is the accessibility click action id. Only a click on a valid id performs the drop;
        // any other action returns false as unhandled.
        if (action == 16 && virtualViewId != Integer.MIN_VALUE) {
            String moveToItemLabel = getActionLabel(virtualViewId);
            dragController.handleAccessibleDrop(cellLayout, getCellBounds(virtualViewId), moveToItemLabel);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // A real click is routed to the virtual view holding accessibility focus. With none
        // focused the id is Integer.MIN_VALUE, which the check in onPerformActionForVirtualView
        // rejects.
        onPerformActionForVirtualView(getFocusedVirtualView(), 16, null);
    }

    // 填充虚拟视图的无障碍事件
    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        if (virtualViewId == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Invalid virtual view id");
        }
        event.setContentDescription(context.getString(R.string.action_move_here));
    }

    // 填充虚拟视图的节点信息
    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat info) {
        if (virtualViewId == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Invalid virtual view id");
        }
        info.setContentDescription(getCellDescription(virtualViewId));
        info.setBoundsInParent(getCellBounds(virtualViewId));
        info.addAction(16);
        info.setClickable(true);
        info.setFocusable(true);
    }

    private Rect getCellBounds(int index) {
        int x = index % cellLayout.getCountX();
        int y = index / cellLayout.getCountX();
        AccessibilityController.DragInfo currentDrag = dragController.getDragInfo();
        // The bounds cover the dragged item's span starting at this cell: with 4 columns, index 9
        // is (1, 2), and a 2 by 1 item covers (1, 2) and (2, 2).
        cellLayout.cellToRect(x, y, currentDrag.info.spanX, currentDrag.info.spanY, cellRect);
        return cellRect;
    }

    protected abstract int getCellIndex(int index);

    protected abstract String getCellDescription(int virtualViewId);

    protected abstract String getActionLabel(int virtualViewId);

}
