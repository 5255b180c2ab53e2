package com.calvizo.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.database.Cursor;
import android.widget.TextView;

import com.calvizo.framework.app.TestApps;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.FavoritesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    // A stored folder shows as an icon; it opens with its apps across pages, and closes.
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

    // The default spaces get a folder per category, each on a cell of its own, row after row.
    @Test
    public void categoryFoldersOfTheDefaultSpacesTakeCellsOfTheirOwn() {
        String[] packages = {"com.google.android.calculator", "flipboard.app", "com.google.android.youtube",
                "com.google.android.apps.photos", "com.duolingo", "com.zedge.android", "com.yelp.android"};
        for (String pkg : packages) {
            TestApps.install(RuntimeEnvironment.getApplication(), pkg, pkg, false, 1);
        }
        LauncherActivity activity = HomeStart.start();

        HashSet<String> cells = new HashSet<String>();
        Cursor c = activity.getContentResolver().query(FavoritesContract.CONTENT_URI,
                new String[]{"screen", "cellX", "cellY"}, "itemType=2 AND container=-100", null, null);
        try {
            while (c.moveToNext()) {
                assertTrue(cells.add(c.getLong(0) + ":" + c.getInt(1) + "," + c.getInt(2)));
            }
        } finally {
            c.close();
        }
        // the guest's and the public space's
        assertEquals(2 * packages.length, cells.size());
    }
}
