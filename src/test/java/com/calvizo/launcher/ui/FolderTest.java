package com.calvizo.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.listener.IdGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    static ArrayList<AppInfo> apps(int count) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (int i = 0; i < count; i++) {
            apps.add(new AppInfo("com.example.app" + i, "com.example.Main", "App " + i,
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        return apps;
    }

    @Test
    public void folderIconOpensItsAppsAcrossPagesAndCloses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.launcher);
        Workspace workspace = (Workspace) activity.findViewById(R.id.workspace);
        LauncherConfig config = IdGenerator.getInstance().getConfig();
        int perPage = config.gridColumns * config.gridRows;

        FolderIcon icon = new FolderIcon(activity);
        icon.bind("Tools", apps(perPage + 3));
        workspace.addInScreen(icon, Workspace.CONTAINER_DESKTOP, 1L, 0, 0, 1, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tools", icon.getContentDescription());

        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Folder folder = icon.getFolder();
        assertTrue(folder.isOpen());
        assertTrue(folder.isShown());
        assertEquals("Tools", folder.getTitle().toString());
        FolderPagedView pages = folder.getContent();
        assertEquals(2, pages.getPageCount());
        assertEquals(0, pages.getCurrentPage());
        assertEquals(perPage + 3, pages.getAllocatedContentSize());
        CellLayout second = (CellLayout) pages.getChildAt(1);
        assertEquals(3, second.getChildCount());
        // The first app of the second page sits on its first cell.
        assertEquals("App " + perPage, ((TextView) second.getChildAt(0, 0)).getText().toString());
        assertTrue(second.getChildAt(0, 0).getWidth() > 0);

        pages.setCurrentPage(1);
        assertEquals(1, pages.getCurrentPage());

        // A tap beside the pages closes the folder; opening again starts on the first page.
        folder.performClick();
        assertFalse(folder.isOpen());
        icon.performClick();
        assertEquals(0, pages.getCurrentPage());
        ViewGroup root = (ViewGroup) workspace.getParent();
        assertSame(root, folder.getParent());
        icon.closeFolder();
        assertEquals(-1, root.indexOfChild(folder));
    }
}
