package com.calvizo.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.TextView;

import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.listener.IdGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    // Job 4: a stored folder shows as an icon; it opens with its apps across pages, and closes.
    @Test
    public void folderIconOpensItsAppsAcrossPagesAndCloses() {
        LauncherConfig config = IdGenerator.getInstance().getConfig();
        int perPage = config.gridColumns * config.gridRows;
        ArrayList<ComponentName> apps = HomeStart.installApps("App", perPage + 3);
        LauncherActivity activity = HomeStart.start();
        HomeStart.storeFolder(activity, "Tools", 3, config.rowCount - 1, apps);

        FolderIcon icon = HomeStart.find(activity.getWorkspace(), FolderIcon.class);
        assertEquals("Tools", icon.getContentDescription());
        assertEquals(perPage + 3, icon.getApps().size());
        // The folder's apps are not placed on the pages a second time.
        CellLayout first = (CellLayout) activity.getWorkspace().getChildAt(0);
        for (int i = 0; i < first.getChildCount(); i++) {
            assertFalse(first.getChildAt(i) instanceof TextView
                    && ((TextView) first.getChildAt(i)).getText().toString().startsWith("App"));
        }

        icon.performClick();
        Folder folder = icon.getFolder();
        assertSame(folder, activity.getFloatingPanel());
        assertTrue(folder.isShown());
        assertEquals("Tools", folder.getTitle().toString());
        FolderPagedView pages = folder.getContent();
        assertEquals(2, pages.getPageCount());
        assertEquals(0, pages.getCurrentPage());
        CellLayout second = (CellLayout) pages.getChildAt(1);
        // Three apps and the "add apps" item.
        assertEquals(4, second.getChildCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first app of the second page sits on its first cell; a tap launches it.
        TextView app = (TextView) second.getChildAt(0, 0);
        assertEquals("App " + perPage, app.getText().toString());
        assertTrue(app.getWidth() > 0);
        app.performClick();
        assertEquals(apps.get(perPage), shadowOf(activity).getNextStartedActivity().getComponent());

        pages.setCurrentPage(1);
        // A tap beside the pages closes the folder; opening again starts on the first page.
        folder.performClick();
        assertFalse(folder.isOpen());
        assertEquals(null, activity.getFloatingPanel());
        icon.performClick();
        assertEquals(0, pages.getCurrentPage());
        icon.closeFolder();
        assertFalse(folder.isOpen());
    }
}
