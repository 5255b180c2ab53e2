/*
 * Drives accessible moves under Robolectric through the helpers that CellLayout pages hand out.
 * The first test fills a folder with one page of apps plus two and starts the move action on its
 * first app. It checks that the second page's helper names cells as positions, folds cells past
 * "add apps" into that place, and moves the app on a click, which ends the drag. The second test
 * moves a home page icon to the page's last cell, then checks the announcement and that the place
 * survives a workspace refresh.
 */
package com.calvizo.launcher.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAccessibilityManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderCellAccessibilityHelperTest {

    // The icons of a folder are announced with their labels; during an accessible drag
    // the cells are announced as places, and a click on one moves the item there.
    @Test
    public void cellsAreAnnouncedAndAClickMovesTheItemThere() {
        LauncherConfig config = IdGenerator.getInstance().getConfig();
        // Cells on one folder page; with a 4 by 4 grid that is 16.
        int perPage = config.gridColumns * config.gridRows;
        // perPage + 2 apps fill the first folder page and leave two for the second: with 16 per
        // page, App 16 and App 17 sit in cells 0 and 1 and the "add apps" item in cell 2.
        java.util.ArrayList<android.content.ComponentName> apps = HomeStart.installApps("App", perPage + 2);
        LauncherActivity activity = HomeStart.start();
        HomeStart.storeFolder(activity, "Tools", 3, config.rowCount - 1, apps);
        Workspace workspace = activity.getWorkspace();
        FolderIcon icon = HomeStart.find(workspace, FolderIcon.class);
        icon.performClick();
        // Runs what the click posted to the main looper, so the opened folder's content is in
        // place before its pages are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        FolderPagedView pages = icon.getFolder().getContent();
        CellLayout second = (CellLayout) pages.getChildAt(1);

        BubbleTextView moved = (BubbleTextView) pages.getItems().get(0);
        assertEquals("App 0", moved.getContentDescription());
        assertEquals("App " + (perPage + 1), second.getChildAt(1, 0).getContentDescription());

        // The icon's "move" action begins the accessible drag.
        assertTrue(moved.performAccessibilityAction(R.id.action_move, null));
        AccessibilityController controller = IdGenerator.getInstance().getAccessibilityController();
        CellAccessibilityHelper helper = second.getAccessibilityHelper();
        assertTrue(helper instanceof FolderCellAccessibilityHelper);
        AccessibilityNodeProviderCompat provider = helper.getAccessibilityNodeProvider(second);

        // Cell 1 of the second page is place perPage + 2; cells past the "add apps" item fold into
        // its place.
        AccessibilityNodeInfoCompat node = provider.createAccessibilityNodeInfo(1);
        // Positions count from 1 across the whole folder: with 16 per page, cell 1 of page two is
        // item index 17 and is announced as position 18.
        assertEquals(activity.getString(R.string.move_to_position, perPage + 2), node.getContentDescription().toString());
        assertTrue(node.isClickable());
        // The bottom-right pixel lies in a cell past "add apps" and so maps to virtual view 2,
        // that item's cell.
        assertEquals(2, helper.getVirtualViewAt(second.getWidth() - 1, second.getHeight() - 1));

        // The click puts the app at item index perPage + 1, the place cell 1 stood for. The checks
        // after it confirm the drag is over: no drag info, no helper on the first page, and the
        // icon's accessibility importance back to auto.
        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertSame(moved, pages.getItems().get(perPage + 1));
        assertSame(moved, ((CellLayout) pages.getChildAt(1)).getChildAt(1, 0));
        assertNull(controller.getDragInfo());
        assertNull(((CellLayout) pages.getChildAt(0)).getAccessibilityHelper());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, moved.getImportantForAccessibility());

        // An app moved onto the "add apps" place goes just before "add apps", which stays last.
        HomeStart.settle();
        View next = pages.getItems().get(0);
        assertTrue(next.performAccessibilityAction(R.id.action_move, null));
        // Read again, so the second move acts on the page as it stands after the first move and
        // the settle.
        second = (CellLayout) pages.getChildAt(1);
        assertTrue(second.getAccessibilityHelper().getAccessibilityNodeProvider(second)
                .performAction(2, AccessibilityNodeInfo.ACTION_CLICK, null));
        List<View> items = pages.getItems();
        assertSame(next, items.get(items.size() - 2));
        assertEquals(activity.getString(R.string.folder_add_apps),
                ((BubbleTextView) items.get(items.size() - 1)).getText().toString());
    }

    // The "move" action of an icon on a page offers the page's free cells; a chosen one takes the
    // icon, which stays there, and announces it.
    @Test
    public void moveActionTakesAPageIconToAFreeCell() {
        HomeStart.installApps("App", 2);
        LauncherActivity activity = HomeStart.start();
        BubbleTextView icon = HomeStart.find(activity.getWorkspace(), BubbleTextView.class);
        CellLayout page = (CellLayout) icon.getParent();
        assertTrue(icon.createAccessibilityNodeInfo().getActionList().contains(
                new AccessibilityNodeInfo.AccessibilityAction(R.id.action_move, null)));
        assertTrue(icon.performAccessibilityAction(R.id.action_move, null));
        CellAccessibilityHelper helper = page.getAccessibilityHelper();

        // The weather widget's cell is no target; the last cell is.
        assertEquals(Integer.MIN_VALUE, helper.getVirtualViewAt(1, 1));
        int lastX = page.getCountX() - 1;
        int lastY = page.getCountY() - 1;
        // Cells are numbered row by row: on a 4 by 5 page the bottom-right cell is 3 + 4 * 4 = 19.
        int last = lastX + lastY * page.getCountX();
        assertEquals(last, helper.getVirtualViewAt(page.getWidth() - 1, page.getHeight() - 1));
        ShadowAccessibilityManager manager = Shadows.shadowOf((AccessibilityManager)
                activity.getSystemService(Context.ACCESSIBILITY_SERVICE));
        // Accessibility is switched on before the click so that the item-moved announcement is
        // sent and recorded by the shadow manager.
        manager.setEnabled(true);
        assertTrue(helper.getAccessibilityNodeProvider(page).performAction(last, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertSame(icon, page.getChildAt(lastX, lastY));
        assertNull(page.getAccessibilityHelper());
        List<AccessibilityEvent> events = manager.getSentAccessibilityEvents();
        assertEquals(activity.getString(R.string.item_moved), events.get(events.size() - 1).getText().get(0).toString());

        // Rebuilds the workspace from what was stored; the icon is compared by label because the
        // page is read afresh.
        activity.refreshWorkspace(false);
        HomeStart.settle();
        page = (CellLayout) activity.getWorkspace().getChildAt(0);
        assertEquals(icon.getText(), ((BubbleTextView) page.getChildAt(lastX, lastY)).getText());
    }
}
