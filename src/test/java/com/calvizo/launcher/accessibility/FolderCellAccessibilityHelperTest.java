package com.calvizo.launcher.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.FolderPagedView;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.view.BubbleTextView;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderCellAccessibilityHelperTest {

    @Test
    public void cellsAreAnnouncedAndAClickMovesTheItemThere() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.launcher);
        Workspace workspace = (Workspace) activity.findViewById(R.id.workspace);
        int perPage = IdGenerator.getInstance().getConfig().gridColumns
                * IdGenerator.getInstance().getConfig().gridRows;
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i = 0; i < perPage + 2; i++) {
            apps.add(new AppInfo("com.example.app" + i, "com.example.Main", "App " + i,
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        FolderIcon icon = new FolderIcon(activity);
        icon.bind("Tools", apps);
        workspace.addInScreen(icon, Workspace.CONTAINER_DESKTOP, 1L, 0, 0, 1, 1, false);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FolderPagedView pages = icon.getFolder().getContent();
        CellLayout second = (CellLayout) pages.getChildAt(1);

        // The icons are announced with their app labels.
        BubbleTextView moved = (BubbleTextView) pages.getItems().get(0);
        assertEquals("App 0", moved.getContentDescription());
        assertEquals("App " + (perPage + 1), second.getChildAt(1, 0).getContentDescription());

        AccessibilityController controller = IdGenerator.getInstance().getAccessibilityController();
        controller.beginAccessibleDrag(moved, apps.get(0));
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
