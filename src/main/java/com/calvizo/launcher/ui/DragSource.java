package com.calvizo.launcher.ui;

import android.graphics.Rect;
import android.view.View;

import com.calvizo.launcher.ui.view.DragController;

/**
 * A view that items are dragged out of: the workspace or the all-apps list.
 */
public interface DragSource {

    /**
     * The area of the dragged view, in its own coordinates.
     */
    Rect getDragRegion();

    boolean supportsFlingToDelete();

    boolean supportsAppInfoDropTarget();

    boolean supportsDeleteDropTarget();

    /**
     * Scale of the source's icons against the workspace icon size.
     */
    float getIntrinsicIconScaleFactor();

    void onFlingToDeleteCompleted();

    /**
     * Told where the drag ended. success is true when the target took the item; isDropSucceed is
     * true when the drop reached a target at all.
     */
    void onDropCompleted(View target, DragController.DragInfo dragInfo, boolean success,
                         boolean isDropSucceed);
}
