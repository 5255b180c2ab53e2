package com.calvizo.launcher.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.FolderPagedView;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.view.BubbleTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FolderCellAccessibilityHelperTest {

    // Job 14: the icons of a folder are announced with their labels; during an accessible drag
    // the cells are announced as places, and a click on one moves the item there.
    @Test
    public void cellsAreAnnouncedAndAClickMovesTheItemThere() {
        LauncherConfig config = IdGenerator.getInstance().getConfig();
        int perPage = config.gridColumns * config.gridRows;
        java.util.ArrayList<android.content.ComponentName> apps = HomeStart.installApps("App", perPage + 2);
        LauncherActivity activity = HomeStart.start();
        HomeStart.storeFolder(activity, "Tools", 3, config.rowCount - 1, apps);
        Workspace workspace = activity.getWorkspace();
        FolderIcon icon = HomeStart.find(workspace, FolderIcon.class);
        icon.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        FolderPagedView pages = icon.getFolder().getContent();
        CellLayout second = (CellLayout) pages.getChildAt(1);

        BubbleTextView moved = (BubbleTextView) pages.getItems().get(0);
        assertEquals("App 0", moved.getContentDescription());
        assertEquals("App " + (perPage + 1), second.getChildAt(1, 0).getContentDescription());

        workspace.beginDragShared(moved, new Point(), workspace, true);
        AccessibilityController controller = IdGenerator.getInstance().getAccessibilityController();
        CellAccessibilityHelper helper = second.getAccessibilityHelper();
        assertTrue(helper instanceof FolderCellAccessibilityHelper);
        AccessibilityNodeProviderCompat provider = helper.getAccessibilityNodeProvider(second);

        // Cell 1 of the second page is place perPage + 2; cells past the last app fold into it.
        AccessibilityNodeInfoCompat node = provider.createAccessibilityNodeInfo(1);
        assertEquals(activity.getString(R.string.move_to_position, perPage + 2), node.getContentDescription().toString());
        assertTrue(node.isClickable());
        assertEquals(1, helper.getVirtualViewAt(second.getWidth() - 1, second.getHeight() - 1));

        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertSame(moved, pages.getItems().get(perPage + 1));
        assertSame(moved, ((CellLayout) pages.getChildAt(1)).getChildAt(1, 0));
        assertNull(controller.getDragInfo());
        assertNull(((CellLayout) pages.getChildAt(0)).getAccessibilityHelper());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, moved.getImportantForAccessibility());
    }
}
