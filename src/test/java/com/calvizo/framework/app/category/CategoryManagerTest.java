/*
 * Checks how installed apps get categories. The data source at slot 3 lists all apps sorted by
 * category order, and its category manager gives titles, sort keys, group matchers and the
 * category for a package. setUp installs four apps that each land in a different case: a system
 * app, a known messaging package, an unknown user app and a package expected in the other
 * category. The second test asks the group matchers about packages that are not installed, so
 * matching goes by package name alone.
 */
package com.calvizo.framework.app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApps.install(app, "com.whatsapp", "WhatsApp", false, 1);
        // Marked as a system app, which the first test expects to give it the system category.
        TestApps.install(app, "com.android.calendar", "Calendar", true, 1);
        TestApps.install(app, "com.example.unknown", "Unknown", false, 1);
        TestApps.install(app, "com.spotify.music", "Spotify", false, 1);
    }

    private AppDataSource appData() {
        return (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
    }

    @Test
    public void installedAppsGetTheirCategoryFromTheDatabaseAndTheMatchers() {
        ArrayList<AppInfo> apps = appData().getAllApps();
        // sorted by category order: system (1) first, messaging (12), other (14), then no category
        assertEquals("com.android.calendar", apps.get(0).packageName);
        assertEquals(CategoryDatabase.CATEGORY_SYSTEM, apps.get(0).categoryId);
        assertEquals("com.whatsapp", apps.get(1).packageName);
        assertEquals(CategoryDatabase.CATEGORY_MESSAGING, apps.get(1).categoryId);
        // Only the category is checked at the last two positions; by elimination the third app is
        // Spotify and the fourth is the unknown package.
        assertEquals(CategoryDatabase.CATEGORY_OTHER, apps.get(2).categoryId);
        // Category id 0 means no category, and such apps sort after every categorized one.
        assertEquals(0, apps.get(3).categoryId);

        CategoryManager categories = appData().getCategoryManager();
        assertEquals("Messaging", categories.getCategoryTitle(apps.get(1).categoryId));
        // No category gives an empty title, and an empty title sorts last with Integer.MAX_VALUE.
        assertEquals("", categories.getCategoryTitle(0));
        assertEquals(Integer.MAX_VALUE, categories.getCategorySort(""));
    }

    @Test
    public void groupMatchersCoverEveryMemberIdAndUnmappedIdsHaveNoMatcher() {
        CategoryManager categories = appData().getCategoryManager();
        // family mixed asks for child, adolescent and maturity rows
        assertTrue(categories.getMatcher(CategoryDatabase.CATEGORY_FAMILY_MIXED)
                .matches("com.google.android.apps.youtube.kids"));
        // social extended covers the single social ids, e.g. chat
        assertTrue(categories.getMatcher(CategoryDatabase.CATEGORY_SOCIAL_EXTENDED).matches("com.facebook.orca"));
        // WhatsApp is in messaging, which the social group does not include.
        assertFalse(categories.getMatcher(CategoryDatabase.CATEGORY_SOCIAL_EXTENDED).matches("com.whatsapp"));
        assertTrue(categories.getMatcher(CategoryDatabase.CATEGORY_SHOP_FINANCE).matches("com.paypal.android.p2pmobile"));
        // A single id that has no group of its own has no matcher, so getMatcher returns null
        // rather than an empty matcher.
        assertNull(categories.getMatcher(CategoryDatabase.CATEGORY_FAMILY_CHILD));
        // a package in no row and not a system app has no category
        assertEquals(0, categories.findCategory("com.example.unknown"));
    }
}
