/*
 * Declares the operations of a drag-and-drop controller. Each drag's state travels in DragInfo, a
 * mutable holder of pointer position, touch offset, flags, source, payload and end-of-drag
 * callbacks.
 */
package com.calvizo.launcher.ui.view;

import android.graphics.PointF;
import android.graphics.Rect;

import com.calvizo.launcher.ui.DragSource;

public interface DragController {
    void startDrag(DragInfo drag);

    void moveDrag(DragInfo drag, PointF point);

    void drop(DragInfo drag);

    void finishDrag(DragInfo drag);

    boolean acceptDrop(DragInfo drag);

    void setDragRegion(Rect rect);

    boolean isDragging();

    void cancelDrag(DragInfo drag);

    void reset();

    public static class DragInfo {
        public int x = -1, y = -1;
        public int offsetX = -1, offsetY = -1;
        public boolean visible = true;
        public boolean dragging = false;
        public boolean cancelled = false;
        public boolean dirty;
        public DragSource source = null;
        public Object tag = null;
        public TransitionListener dropTarget = null;
        public Runnable onEnd = null;
        /**
         * The drag view is removed by the target later, not when the drop ends.
         */
        public boolean deferDragViewCleanup;

        /**
         * Fills v, or a new two-element array when v is null, with the center of the dragged
         * region. The pointer position minus the touch offset gives the region's top-left, then
         * half the source's drag-region size is added. For example, x 300, offsetX 40 and width
         * 100 give 310.
         */
        public final float[] getCenter(float[] v) {
            if (v == null) {
                v = new float[2];
            }
            final int x = this.x - offsetX;
            final int y = this.y - offsetY;
            v[0] = x + (source.getDragRegion().width() / 2);
            v[1] = y + (source.getDragRegion().height() / 2);
            return v;
        }
    }
}
