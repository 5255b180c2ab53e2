package com.calvizo.launcher.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvizo.launcher.data.ItemInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.ui.view.DragController;

/**
 * The "remove" bar shown while an item that may be removed is dragged. An item dropped on it
 * leaves the home screen, and a row of the favorites table is deleted with it.
 */
public class DeleteDropTarget extends TextView {

    public DeleteDropTarget(Context context) {
        super(context);
    }

    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bar when the drag source lets its items be removed.
     */
    public void onDragStart(DragController.DragInfo drag) {
        boolean supported = drag.source != null && drag.source.supportsDeleteDropTarget();
        setVisibility(supported ? VISIBLE : GONE);
    }

    public void onDragEnd() {
        setHovered(false);
        setVisibility(GONE);
    }

    /**
     * Takes the dropped item; false when it is not an item of the home screen.
     */
    public boolean onDrop(DragController.DragInfo drag) {
        if (!(drag.tag instanceof ItemInfo)) {
            return false;
        }
        if (drag.tag instanceof LauncherItem) {
            getContext().getContentResolver().delete(
                    FavoritesContract.getItemUri(((LauncherItem) drag.tag).id), null, null);
        }
        return true;
    }
}
