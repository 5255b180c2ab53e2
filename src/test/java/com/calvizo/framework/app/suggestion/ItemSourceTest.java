/*
 * Tests how a new guest's home screen is filled in the launcher provider by the data source's
 * initUserApps. setUp registers the provider and installs seven apps that answer default-app
 * intents, plus WhatsApp, YouTube and Notes. rows() reads every favorites row in _id order into a
 * small Row record, parsing the stored intent URI back into a component. The first test sorts rows
 * by itemType and container into folders, top-level shortcuts and folder members, then checks
 * hotseat and workspace placement and the category folders. The second adds 17 apps and checks
 * that each folder member stays within four rows.
 */
package com.calvizo.framework.app.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.ProviderAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ItemSourceTest {

    private Application app;
    private ServiceManager services;
    private ComponentName maps, music, calendar, dialer, browser, camera, gallery, whatsapp, youtube, notes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        String main = "android.intent.action.MAIN";
        maps = TestApps.install(app, "com.example.maps", "Maps", false, 1,
                TestApps.filter(main, "android.intent.category.APP_MAPS"));
        music = TestApps.install(app, "com.example.music", "Music", false, 1,
                TestApps.filter(main, "android.intent.category.APP_MUSIC"));
        calendar = TestApps.install(app, "com.example.calendar", "Calendar", false, 1,
                TestApps.filter(main, "android.intent.category.APP_CALENDAR"));
        dialer = TestApps.install(app, "com.example.dialer", "Phone", false, 1,
                TestApps.filter("android.intent.action.DIAL", null));
        browser = TestApps.install(app, "com.example.browser", "Browser", false, 1,
                TestApps.filter(main, "android.intent.category.APP_BROWSER"));
        camera = TestApps.install(app, "com.example.camera", "Camera", false, 1,
                TestApps.filter("android.media.action.STILL_IMAGE_CAMERA", null));
        gallery = TestApps.install(app, "com.example.gallery", "Gallery", false, 1,
                TestApps.filter(main, "android.intent.category.APP_GALLERY"));
        whatsapp = TestApps.install(app, "com.whatsapp", "WhatsApp", false, 1);
        youtube = TestApps.install(app, "com.google.android.youtube", "YouTube", false, 1);
        notes = TestApps.install(app, "com.example.notes", "Notes", false, 1);
        services = ((BaseApplication) app).getServiceManager();
    }

    /**
     * One favorites row, holding only the columns that rows() queries.
     */
    private static class Row {
        long id;
        String title;
        ComponentName component;
        long container;
        int cellX, cellY, itemType;
    }

    private ArrayList<Row> rows() {
        ArrayList<Row> rows = new ArrayList<Row>();
        // Sorting by _id makes the list order fixed.
        Cursor c = app.getContentResolver().query(FavoritesContract.CONTENT_URI,
                new String[]{"title", "intent", "container", "cellX", "cellY", "itemType", "_id"}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Row row = new Row();
                row.title = c.getString(0);
                try {
                    // A null intent column leaves the component null, and a malformed URI fails
                    // the test.
                    row.component = c.isNull(1) ? null : Intent.parseUri(c.getString(1), 0).getComponent();
                } catch (URISyntaxException e) {
                    throw new AssertionError(e);
                }
                row.container = c.getLong(2);
                row.cellX = c.getInt(3);
                row.cellY = c.getInt(4);
                row.itemType = c.getInt(5);
                row.id = c.getLong(6);
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    @Test
    public void aNewGuestGetsDefaultAppsInTheHotseatAndCategoryFolders() {
        UserManager2 users = (UserManager2) services.getService(2);
        UserInfo guest = users.getGuestUser();
        AppDataSource apps = (AppDataSource) services.getService(3);
        // initUserApps writes the guest's rows, and the test reads them back only through rows().
        apps.initUserApps(guest);

        HashMap<ComponentName, Row> shortcuts = new HashMap<ComponentName, Row>();
        HashMap<String, Row> folders = new HashMap<String, Row>();
        ArrayList<Row> rows = rows();
        for (Row row : rows) {
            // Rows with itemType 2 are folders keyed by title; other rows with a negative
            // container sit directly on a screen, where -101 is the hotseat and -100 the
            // workspace, and are keyed by component.
            if (row.itemType == 2)
                folders.put(row.title, row);
            else if (row.container < 0)
                shortcuts.put(row.component, row);
        }
        // compact: maps, music and calendar, then dialer, browser, camera and gallery; the
        // hotseat takes the first four and leaves its middle cell free
        assertEquals(-101L, shortcuts.get(maps).container);
        assertEquals(0, shortcuts.get(maps).cellX);
        assertEquals(1, shortcuts.get(music).cellX);
        // Calendar, the third app, goes to cell 3 rather than 2, and the dialer goes to 4.
        assertEquals(3, shortcuts.get(calendar).cellX);
        assertEquals(4, shortcuts.get(dialer).cellX);
        // The browser, fifth in the order, no longer fits the hotseat and goes to the workspace at
        // row 2.
        assertEquals(-100L, shortcuts.get(browser).container);
        assertEquals(2, shortcuts.get(browser).cellY);
        assertEquals("Browser", shortcuts.get(browser).title);
        assertTrue(shortcuts.containsKey(camera));
        assertTrue(shortcuts.containsKey(gallery));
        // the guest's other apps go into one folder per category title, the ones without a
        // category into "Other"; WhatsApp is hidden from guests (messaging) and placed nowhere
        assertEquals(2, folders.size());
        HashMap<ComponentName, Long> inFolder = new HashMap<ComponentName, Long>();
        for (Row row : rows) {
            // A positive container is the _id of the folder row holding the app, which the next
            // checks compare against.
            if (row.container > 0)
                inFolder.put(row.component, row.container);
        }
        assertEquals(Long.valueOf(folders.get("Video").id), inFolder.get(youtube));
        assertEquals(Long.valueOf(folders.get("Other").id), inFolder.get(notes));
        // Only YouTube and Notes are in folders, since the default apps are placed directly and
        // WhatsApp is not placed.
        assertEquals(2, inFolder.size());
        assertTrue(!shortcuts.containsKey(whatsapp));
    }

    @Test
    public void aFolderWithMoreAppsThanItsGridKeepsEveryAppInsideTheGrid() {
        // Seventeen tools plus Notes give 18 apps without a category.
        for (int i = 0; i < 17; i++)
            TestApps.install(app, "com.example.tool" + i, "Tool " + i, false, 1);
        UserInfo guest = ((UserManager2) services.getService(2)).getGuestUser();
        ((AppDataSource) services.getService(3)).initUserApps(guest);

        // 18 apps without a category fill the "Other" folder's 4x4 page and go on to a second one
        int inFolders = 0;
        for (Row row : rows()) {
            if (row.container > 0) {
                inFolders++;
                // Rows on a folder page run from 0 to 3, so a cellY of 4 or more would fall
                // outside the grid.
                assertTrue(row.cellY < 4);
            }
        }
        // The 18 apps in Other plus YouTube in Video give 19.
        assertEquals(19, inFolders);
    }
}
