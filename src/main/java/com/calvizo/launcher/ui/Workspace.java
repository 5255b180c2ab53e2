package com.calvizo.launcher.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calvizo.framework.app.ItemChangeListener;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.ItemInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.WidgetItemInfo;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.ui.view.DragController;
import com.calvizo.launcher.ui.view.PagedView;
import com.calvizo.launcher.util.LogUtils;

import java.util.ArrayList;

/**
 * The home screen: one {@link CellLayout} page per screen id of the current space. It is also the
 * drag controller of the home screen: a long press on one of its icons, or a drag handed over by
 * all apps through beginDragShared, moves the item with the finger; it lands on the cell under it
 * (stored in the favorites table) or on the delete target.
 */
public class Workspace extends PagedView implements DragController, DragSource, View.OnLongClickListener {

    private static final String TAG = "Workspace";

    /** Container of items on a workspace page. */
    public static final long CONTAINER_DESKTOP = -100L;
    /** Container of items in the hotseat. */
    public static final long CONTAINER_HOTSEAT = -101L;

    private final ArrayList<Long> screenOrder = new ArrayList<Long>();

    private final Point downPoint = new Point();
    private final Rect dragRegion = new Rect();
    private final int[] cellXY = new int[2];

    private DragInfo dragInfo;
    private View dragView;
    private DeleteDropTarget deleteDropTarget;
    private ItemChangeListener itemChangeListener;

    /**
     * The "move" action of the icons on the pages and in folders: it begins an accessible drag.
     */
    private final AccessibilityDelegate moveAction = new AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.id.action_move,
                    getContext().getString(R.string.action_move)));
        }

        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            if (action != R.id.action_move) {
                return super.performAccessibilityAction(host, action, args);
            }
            beginDragShared(host, new Point(), Workspace.this, true);
            return true;
        }
    };

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibilityDelegate getMoveAction() {
        return moveAction;
    }

    /**
     * Told when an item is dropped on the delete target.
     */
    public void setItemChangeListener(ItemChangeListener listener) {
        itemChangeListener = listener;
    }

    public void setDeleteDropTarget(DeleteDropTarget target) {
        deleteDropTarget = target;
    }

    private DeleteDropTarget getDeleteDropTarget() {
        if (deleteDropTarget == null) {
            View target = getRootView().findViewById(R.id.delete_target);
            if (target instanceof DeleteDropTarget) {
                deleteDropTarget = (DeleteDropTarget) target;
            }
        }
        return deleteDropTarget;
    }

    /**
     * The screen ids, in page order.
     */
    public ArrayList<Long> getWorkspaceScreens() {
        return screenOrder;
    }

    /**
     * Adds an empty page for the screen at the end, sized by the launcher's grid.
     */
    public CellLayout insertNewScreen(long screenId) {
        LauncherConfig config = IdGenerator.getInstance().getConfig();
        CellLayout page = new CellLayout(getContext());
        page.setGridSize(config.columnCount, config.rowCount);
        screenOrder.add(screenId);
        addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    public CellLayout getScreenWithId(long screenId) {
        int index = screenOrder.indexOf(screenId);
        return index < 0 ? null : (CellLayout) getChildAt(index);
    }

    /**
     * The screen id of the page, or -1 when there is no such page.
     */
    public long getScreenIdForPage(int index) {
        return index >= 0 && index < screenOrder.size() ? screenOrder.get(index) : -1L;
    }

    /**
     * Removes the pages and their screen ids.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        screenOrder.clear();
    }

    /**
     * Places the view on the cell of the screen; a screen without a page gets one. The hotseat
     * container goes to the hotseat's cell layout. With insert the view goes before the other
     * children. Icons and home widgets on the workspace can be long pressed to drag them.
     */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX,
                            int spanY, boolean insert) {
        CellLayout layout;
        if (container == CONTAINER_HOTSEAT) {
            layout = getHotseatLayout();
        } else {
            layout = getScreenWithId(screenId);
            if (layout == null) {
                layout = insertNewScreen(screenId);
            }
        }
        if (layout == null) {
            LogUtils.error("no cell layout for container " + container + " screen " + screenId, null);
            return;
        }
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        if (!layout.addViewToCellLayout(child, insert ? 0 : -1, lp)) {
            LogUtils.error("cell " + x + "," + y + " taken or outside the grid on screen " + screenId, null);
            return;
        }
        if (child instanceof BubbleTextView || child instanceof FolderIcon
                || child.getTag() instanceof WidgetItemInfo) {
            child.setOnLongClickListener(this);
        }
        // Icons take the grid's icon size and can be moved by the accessibility action.
        if (child instanceof BubbleTextView) {
            ((BubbleTextView) child).setIconSize(((LauncherActivity) getContext()).getGridMetrics().iconSize);
        }
        if (child instanceof BubbleTextView || child instanceof FolderIcon) {
            child.setAccessibilityDelegate(moveAction);
        }
    }

    private CellLayout getHotseatLayout() {
        View hotseat = getRootView().findViewById(R.id.hotseat);
        View layout = hotseat != null ? hotseat.findViewById(R.id.layout) : null;
        return layout instanceof CellLayout ? (CellLayout) layout : null;
    }

    /**
     * True while a page change is running.
     */
    public boolean isSwitchingState() {
        return isPageMoving();
    }

    /**
     * Starts dragging the view. touchPoint is the touch inside the view. With accessible the
     * drag goes to the accessibility controller, which moves the item by cell actions.
     */
    public void beginDragShared(View child, Point touchPoint, DragSource source, boolean accessible) {
        Object tag = child.getTag();
        if (accessible && tag instanceof ItemInfo) {
            IdGenerator.getInstance().getAccessibilityController().beginAccessibleDrag(child, (ItemInfo) tag);
            return;
        }
        int[] childLoc = new int[2];
        int[] ownLoc = new int[2];
        child.getLocationInWindow(childLoc);
        getLocationInWindow(ownLoc);

        DragInfo info = new DragInfo();
        info.source = source;
        info.tag = tag;
        info.offsetX = touchPoint.x;
        info.offsetY = touchPoint.y;
        info.x = childLoc[0] - ownLoc[0] + touchPoint.x;
        info.y = childLoc[1] - ownLoc[1] + touchPoint.y;
        // The drag region is the dragged view's own area.
        setDragRegion(new Rect(0, 0, child.getWidth(), child.getHeight()));
        // Only the workspace's own views leave their cell while they move.
        dragView = child.getParent() instanceof CellLayout ? child : null;
        startDrag(info);
    }

    public DragInfo getDragInfo() {
        return dragInfo;
    }

    @Override
    public void startDrag(DragInfo drag) {
        dragInfo = drag;
        drag.dragging = true;
        drag.cancelled = false;
        if (dragView != null) {
            dragView.setVisibility(INVISIBLE);
        }
        DeleteDropTarget target = getDeleteDropTarget();
        if (target != null) {
            target.onDragStart(drag);
        }
    }

    @Override
    public void moveDrag(DragInfo drag, PointF point) {
        drag.x = (int) point.x;
        drag.y = (int) point.y;
        drag.dirty = true;
        DeleteDropTarget target = getDeleteDropTarget();
        if (target != null) {
            target.setHovered(isOverTarget(drag, target));
        }
    }

    private boolean isOverTarget(DragInfo drag, View target) {
        if (target.getVisibility() != VISIBLE) {
            return false;
        }
        float[] center = drag.getCenter(null);
        int[] ownLoc = new int[2];
        int[] targetLoc = new int[2];
        getLocationInWindow(ownLoc);
        target.getLocationInWindow(targetLoc);
        float x = ownLoc[0] + center[0] - targetLoc[0];
        float y = ownLoc[1] + center[1] - targetLoc[1];
        return x >= 0 && y >= 0 && x < target.getWidth() && y < target.getHeight();
    }

    @Override
    public boolean acceptDrop(DragInfo drag) {
        CellLayout page = (CellLayout) getChildAt(getCurrentPage());
        if (page == null || !(drag.tag instanceof ItemInfo)) {
            return false;
        }
        ItemInfo item = (ItemInfo) drag.tag;
        findDropCell(drag, page, cellXY);
        return cellXY[0] + item.spanX <= page.getCountX() && cellXY[1] + item.spanY <= page.getCountY()
                && page.isRegionVacant(cellXY[0], cellXY[1], item.spanX, item.spanY, dragView);
    }

    /**
     * The cell of the item's top-left corner: the cell under the center of the dragged view, moved
     * back by half the item's span (a 4x1 widget held at its middle lands on column 0).
     */
    private void findDropCell(DragInfo drag, CellLayout page, int[] result) {
        float[] center = drag.getCenter(null);
        ItemInfo item = (ItemInfo) drag.tag;
        center[0] -= (item.spanX - 1) * page.getCellWidth() / 2f;
        center[1] -= (item.spanY - 1) * page.getCellHeight() / 2f;
        page.pointToCell((int) center[0] + getScrollX() - page.getLeft(),
                (int) center[1] + getScrollY() - page.getTop(), result);
    }

    @Override
    public void drop(DragInfo drag) {
        View target;
        boolean success;
        DeleteDropTarget deleteTarget = getDeleteDropTarget();
        if (deleteTarget != null && isOverTarget(drag, deleteTarget)) {
            target = deleteTarget;
            success = deleteTarget.onDrop(drag);
            if (success) {
                if (dragView != null) {
                    ((ViewGroup) dragView.getParent()).removeView(dragView);
                    dragView = null;
                }
                if (itemChangeListener != null && drag.tag instanceof ItemInfo) {
                    itemChangeListener.onItemRemoved((ItemInfo) drag.tag);
                }
            }
        } else {
            target = this;
            success = acceptDrop(drag);
            if (success) {
                dropOnCell(drag, (CellLayout) getChildAt(getCurrentPage()), cellXY[0], cellXY[1]);
            }
        }
        if (drag.source != null) {
            drag.source.onDropCompleted(target, drag, success, success);
        }
        finishDrag(drag);
    }

    /**
     * Moves the view of an accessible drag to the cell of its page and stores it there.
     */
    public void moveToCell(View view, CellLayout page, int cellX, int cellY) {
        DragInfo drag = new DragInfo();
        drag.tag = view.getTag();
        dragView = view;
        dropOnCell(drag, page, cellX, cellY);
        dragView = null;
    }

    private void dropOnCell(DragInfo drag, CellLayout page, int cellX, int cellY) {
        ItemInfo item = (ItemInfo) drag.tag;
        View view = dragView;
        if (view == null) {
            // An app from all apps gets a new icon.
            BubbleTextView icon = new BubbleTextView(getContext());
            icon.applyFromAppInfo((AppInfo) item);
            // A tap on it goes to the launcher, as on the icons it binds.
            if (getContext() instanceof OnClickListener) {
                icon.setOnClickListener((OnClickListener) getContext());
            }
            view = icon;
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        long screenId = getScreenIdForPage(indexOfChild(page));
        // The view stands for what was stored from now on (an app becomes its new row), as it
        // does after the next bind, so a second move updates that row.
        view.setTag(saveItemPosition(item, screenId, cellX, cellY));
        addInScreen(view, CONTAINER_DESKTOP, screenId, cellX, cellY, item.spanX, item.spanY, false);
    }

    /**
     * Stores the item's new cell in the favorites table: a row of the table is updated, an app
     * gets a new row. A home widget's cell goes to the widget store of the home widget manager.
     * Returns the stored item.
     */
    private ItemInfo saveItemPosition(ItemInfo item, long screenId, int cellX, int cellY) {
        LauncherItem row;
        boolean isNew = false;
        if (item instanceof WidgetItemInfo) {
            WidgetItemInfo widget = (WidgetItemInfo) item;
            widget.screenId = screenId;
            widget.cellX = cellX;
            widget.cellY = cellY;
            if (getContext() instanceof LauncherActivity) {
                ((LauncherActivity) getContext()).getHomeWidgetManager().updateWidget(widget);
            }
            return widget;
        } else if (item instanceof LauncherItem) {
            row = (LauncherItem) item;
        } else if (item instanceof AppInfo) {
            row = new AppIconRenderer((AppInfo) item);
            row.id = IdGenerator.getSequence().next();
            row.spanX = item.spanX;
            row.spanY = item.spanY;
            isNew = true;
        } else {
            return item;
        }
        row.container = CONTAINER_DESKTOP;
        row.screen = screenId;
        row.cellX = cellX;
        row.cellY = cellY;

        ContentValues values = new ContentValues();
        values.put("container", row.container);
        values.put("screen", row.screen);
        values.put("cellX", row.cellX);
        values.put("cellY", row.cellY);
        if (isNew) {
            values.put("_id", row.id);
            values.put("title", row.title != null ? row.title.toString() : null);
            if (row.intent != null) {
                values.put("intent", row.intent.toUri(0));
            }
            values.put("spanX", row.spanX);
            values.put("spanY", row.spanY);
            values.put("itemType", row.itemType);
            getContext().getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
        } else {
            getContext().getContentResolver().update(FavoritesContract.getItemUri(row.id), values, null, null);
        }
        return row;
    }

    @Override
    public void finishDrag(DragInfo drag) {
        drag.dragging = false;
        if (dragView != null) {
            dragView.setVisibility(VISIBLE);
        }
        DeleteDropTarget target = getDeleteDropTarget();
        if (target != null) {
            target.onDragEnd();
        }
        if (drag.onEnd != null) {
            drag.onEnd.run();
        }
        dragView = null;
        dragInfo = null;
    }

    @Override
    public void setDragRegion(Rect rect) {
        dragRegion.set(rect);
    }

    @Override
    public boolean isDragging() {
        return dragInfo != null && dragInfo.dragging;
    }

    @Override
    public void cancelDrag(DragInfo drag) {
        drag.cancelled = true;
        if (drag.source != null) {
            drag.source.onDropCompleted(this, drag, false, false);
        }
        finishDrag(drag);
    }

    @Override
    public void reset() {
        if (dragInfo != null) {
            cancelDrag(dragInfo);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (isSwitchingState() || isDragging()) {
            return false;
        }
        int[] childLoc = new int[2];
        int[] ownLoc = new int[2];
        v.getLocationInWindow(childLoc);
        getLocationInWindow(ownLoc);
        // The last down in the workspace, as a point inside the pressed view.
        Point touch = new Point(downPoint.x - (childLoc[0] - ownLoc[0]), downPoint.y - (childLoc[1] - ownLoc[1]));
        beginDragShared(v, touch, this, false);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPoint.set((int) ev.getX(), (int) ev.getY());
        }
        if (isDragging()) {
            // The event that is taken over goes to the children as a cancel, so it is handled here.
            onTouchEvent(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDrag(dragInfo, new PointF(ev.getX(), ev.getY()));
                break;
            case MotionEvent.ACTION_UP:
                moveDrag(dragInfo, new PointF(ev.getX(), ev.getY()));
                drop(dragInfo);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag(dragInfo);
                break;
            default:
                break;
        }
        return true;
    }

    // DragSource: the workspace's own icons

    @Override
    public Rect getDragRegion() {
        return dragRegion;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DragInfo dragInfo, boolean success, boolean isDropSucceed) {
    }
}
