package com.calvizo.launcher.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.widget.GuideTipsPopup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the home screen as HOME from the manifest for the home-screen tests, and stores items on
 * it the way the launcher stores them.
 */
public final class HomeStart {

    private HomeStart() {
    }

    /**
     * Installs apps labelled prefix + " 0", prefix + " 1" ... (before the start, so the first app
     * batch holds them).
     */
    public static ArrayList<ComponentName> installApps(String prefix, int count) {
        ArrayList<ComponentName> apps = new ArrayList<ComponentName>();
        for (int i = 0; i < count; i++) {
            apps.add(TestApps.install(RuntimeEnvironment.getApplication(),
                    "com.example." + prefix.toLowerCase() + i, prefix + " " + i, false, i + 1L));
        }
        return apps;
    }

    /**
     * Installs apps with the labels, in com.example. + the label in lower case, installed in this
     * order.
     */
    public static ArrayList<ComponentName> install(String... labels) {
        ArrayList<ComponentName> apps = new ArrayList<ComponentName>();
        for (int i = 0; i < labels.length; i++) {
            apps.add(TestApps.install(RuntimeEnvironment.getApplication(),
                    "com.example." + labels[i].toLowerCase(), labels[i], false, i + 1L));
        }
        return apps;
    }

    /**
     * Past the first two minutes after boot, when the lock screen would come up over the home screen.
     */
    public static void passLockTime() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
    }

    /**
     * The home screen as HOME, not created yet.
     */
    public static ActivityController<LauncherActivity> build() {
        return Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    /**
     * The home screen as HOME, set up and settled.
     */
    public static ActivityController<LauncherActivity> launch() {
        ActivityController<LauncherActivity> home = build().setup();
        settle();
        return home;
    }

    public static LauncherActivity start() {
        GuideTipsPopup.reset();
        return launch().get();
    }

    /**
     * Runs the background queue and the main thread in bounded steps.
     */
    public static void settle() {
        settle(5, null);
    }

    /**
     * Runs the background queue and the main thread the rounds; with a step each round moves the
     * main thread's clock on by it.
     */
    public static void settle(int rounds, Duration step) {
        Application app = RuntimeEnvironment.getApplication();
        Looper background = ((BaseApplication) app).getRunnableQueue().getLooper();
        for (int i = 0; i < rounds; i++) {
            shadowOf(background).idle();
            if (step == null) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
        }
    }

    /**
     * Stores a folder with the apps on the first page's cell, as favorites rows, and binds the
     * workspace again.
     */
    public static void storeFolder(LauncherActivity activity, String title, int cellX, int cellY,
                                   List<ComponentName> apps) {
        long folderId = IdGenerator.getSequence().next();
        ContentValues folder = new ContentValues();
        folder.put("_id", folderId);
        folder.put("title", title);
        folder.put("itemType", 2);
        folder.put("container", Workspace.CONTAINER_DESKTOP);
        folder.put("screen", activity.getWorkspace().getScreenIdForPage(0));
        folder.put("cellX", cellX);
        folder.put("cellY", cellY);
        folder.put("spanX", 1);
        folder.put("spanY", 1);
        activity.getContentResolver().insert(FavoritesContract.CONTENT_URI, folder);
        for (ComponentName app : apps) {
            ContentValues row = new ContentValues();
            row.put("_id", IdGenerator.getSequence().next());
            row.put("itemType", 0);
            row.put("container", folderId);
            row.put("intent", new Intent(Intent.ACTION_MAIN).setComponent(app).toUri(0));
            activity.getContentResolver().insert(FavoritesContract.CONTENT_URI, row);
        }
        activity.refreshWorkspace(false);
        settle();
    }

    /**
     * The first view of the class on the workspace's pages.
     */
    public static <T extends View> T find(Workspace workspace, Class<T> type) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout page = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (type.isInstance(page.getChildAt(j))) {
                    return type.cast(page.getChildAt(j));
                }
            }
        }
        return null;
    }

    /**
     * WallpaperManager of this SDK: Robolectric's own shadow of it needs a class of a later SDK
     * and cannot load, so this one keeps the wallpaper set.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        public static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }
}
