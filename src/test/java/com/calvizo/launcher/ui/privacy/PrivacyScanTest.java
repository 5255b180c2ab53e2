/*
 * Drives the privacy detection screen under Robolectric against a fake media store and shadowed
 * system services. Each test starts activities through start(), which records their controllers in
 * started so tearDown can destroy them. It then pumps the app's background looper and the main
 * looper with waitFor until a UI or data condition holds. The media test seeds two gallery files
 * through gallery() and follows the media item from scan to vault. The guide test finds its
 * overlay among the shadow window manager's views and pumps the main thread one task at a time
 * with step().
 */
package com.calvizo.launcher.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.media.MediaManager;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.activity.media.LauncherMediaActivityTest.MediaStoreProvider;
import com.calvizo.launcher.ui.userguideanim.PermissionSettingGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The privacy check over what its scan finds (gallery media), and the animated guide that
 * message protection shows above the accessibility setting.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyScanTest {

    /**
     * Cast to BaseApplication in privacy(), start() and waitFor(), so the test application must be
     * of that type or these helpers throw ClassCastException.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity that start() has set up. tearDown destroys those still alive,
     * and a test can clear the list to leave its activities running.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MediaStoreProvider store;

    @Before
    public void setUp() {
        // Clears the "privacy_protection" preferences file before each test, so protections
        // recorded by an earlier test do not carry over.
        app.getSharedPreferences("privacy_protection", 0).edit().clear().commit();
        // Registers the fake media store under the real MediaStore authority, so the inserts from
        // gallery() and the app's own queries both reach this one provider instance.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Gives external storage a StatFs entry of 100000 blocks, all free and available, so
        // disk-space queries on that path get a fixed answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // An activity the test already closed is skipped, so its lifecycle is not driven a
            // second time.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private PrivacyManager privacy() {
        // Looks up service slot 11 in the application's service manager and casts it to
        // PrivacyManager. Any other object at that slot would throw ClassCastException here.
        return (PrivacyManager) ((BaseApplication) app).getServiceManager().getService(11);
    }

    /**
     * Builds the activity from a MAIN intent in the given category and runs setup() to bring it to
     * resumed and visible, before recording its controller.
     */
    private <T extends android.app.Activity> T start(Class<T> type, String category) {
        ActivityController<T> c = Robolectric.buildActivity(type,
                new Intent(Intent.ACTION_MAIN).addCategory(category)).setup();
        started.add(c);
        c.get().onWindowFocusChanged(true);
        // Window focus is delivered by hand first. The always-true condition then makes waitFor
        // pump exactly one round (idle the background queue, move the main looper on 20 ms), so
        // work posted on focus runs before the activity is returned.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        return c.get();
    }

    /** Runs the app's queues (and waits for its worker threads) until the condition holds. */
    private void waitFor(Callable<Boolean> condition) {
        // The app's runnable queue has its own looper, which idling the main looper does not
        // drain, so each round idles both.
        Looper background = ((BaseApplication) app).getRunnableQueue().getLooper();
        try {
            // At most 150 rounds. Each moves the main looper on by 20 ms and sleeps 20 ms of real
            // time, so a condition that never holds fails after about 3 s of looper time and about
            // 3 s of wall time.
            for (int i = 0; i < 150; i++) {
                shadowOf(background).idle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                // The real sleep gives threads outside both loopers time to finish before the next
                // check.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception, whether from the loopers, the condition or an interrupted sleep,
            // becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** A file in the gallery with its media store row; a duration makes it a video. */
    private File gallery(String name, long durationMs) throws IOException {
        // mkdirs creates DCIM/Camera on the first call and does nothing when it already exists.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        // Creates an empty file, so exists() can show later whether the app moved it out of the
        // gallery.
        new FileOutputStream(file).close();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("title", name);
        row.put("_display_name", name);
        row.put("_size", 3L);
        row.put("date_modified", 10L);
        // A negative duration makes a JPEG in the Images table; zero or more makes an MP4 in the
        // Video table, and only videos get a duration column. For example, gallery("v.mp4", 95000)
        // stores duration 95000 in the Video table.
        row.put("mime_type", durationMs >= 0 ? "video/mp4" : "image/jpeg");
        if (durationMs >= 0) {
            row.put("duration", durationMs);
        }
        store.insert(durationMs >= 0 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    // The scan finds the gallery's pictures and videos; the media page shows them (the
    // video with its length); the chosen picture goes into the vault and leaves the gallery.
    @Test
    public void hideMediaListsFoundMediaAndMovesChosenIntoVault() throws IOException {
        shadowOf(app).grantPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        // Written before the screen starts, so its pending list is built with this record already
        // present.
        privacy().getConfigStore().recordProtection(1, 1L);
        File picture = gallery("a.jpg", -1);
        File video = gallery("v.mp4", 95000);
        final PrivacyDetectionActivity activity = start(PrivacyDetectionActivity.class, Intent.CATEGORY_LAUNCHER);
        // The first pending item must be the media item with id 48. It fills its list of found
        // files on a worker thread, hence the wait for both gallery files.
        final ProtectionItem media = activity.getPendingItems().get(0);
        assertEquals(48, media.id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return media.getItems().size() == 2;
            }
        });

        // Next opens the media page, and the wait ends once its grid view has been inflated.
        activity.findViewById(R.id.tv_button_next_step).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rv_privacy_hide_medias) != null;
            }
        });
        // The empty-state view is gone because the scan found files.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_datas).getVisibility());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_privacy_hide_medias);
        // A detached RecyclerView has no child cells until it is measured and laid out, so this
        // pass is what makes the two cells countable.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getChildCount());
        View pictureCell = null;
        // The cell whose video_time label is visible is the video: 95000 ms is 95 s, which is 1
        // min 35 s, shown as 00:01:35. The other cell is kept as the picture.
        for (int i = 0; i < 2; i++) {
            TextView length = (TextView) grid.getChildAt(i).findViewById(R.id.video_time);
            if (length.getVisibility() == View.VISIBLE) {
                assertEquals("00:01:35", length.getText().toString());
            } else {
                pictureCell = grid.getChildAt(i);
            }
        }
        assertNotNull(pictureCell);
        // Selects only the picture, so the video must survive the hide below.
        pictureCell.findViewById(R.id.id_item_image).performClick();

        // Confirms the hide. The wait ends once one item is left pending, and the media item, id
        // 48, must be the last one done.
        activity.findViewById(R.id.tv_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getPendingItems().size() == 1;
            }
        });
        assertEquals(48, activity.getDoneItems().get(activity.getDoneItems().size() - 1).id);
        // The chosen picture has left the gallery, while the unselected video stayed.
        assertFalse(picture.exists());
        assertTrue(video.exists());
        // A fresh MediaManager loads the vault on initialize(), so this checks what was stored
        // rather than state held by the activity.
        MediaManager vault = new MediaManager(app);
        vault.initialize();
        assertEquals("a.jpg", vault.getPictures().get(0).getDisplayName());
        assertTrue(vault.getHiddenPictures().isEmpty());
    }

    // "Next" on message protection opens the accessibility setting; while it is on top
    // the animated guide shows above it, and the service-connected broadcast closes it. The
    // guide's animation never ends, so from its start the main thread runs one task at a time.
    @Test
    public void accessibilityGuideShowsOverSettingUntilServiceConnects() {
        start(LauncherActivity.class, Intent.CATEGORY_HOME);
        // 1 | 48 is 49, combining the value recorded in the media test with the media item's id
        // before the privacy screen starts.
        privacy().getConfigStore().recordProtection(1 | 48, 1L);
        PrivacyDetectionActivity activity = start(PrivacyDetectionActivity.class, Intent.CATEGORY_LAUNCHER);
        activity.findViewById(R.id.tv_button_next_step).performClick();
        // One pumping round lets the page opened by Next settle before the setting is faked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // The system setting resolves and comes to the front.
        ResolveInfo settings = new ResolveInfo();
        // With this ResolveInfo registered, the accessibility settings intent resolves to a
        // component. setTasks below reports that same component as the top task.
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.AccessibilitySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), settings);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(settings.activityInfo.packageName, settings.activityInfo.name);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // Left running: closing it would run the endless animation.
        started.clear();

        // The click must start the accessibility settings intent; the assertion reads the next
        // activity the shadow recorded.
        activity.findViewById(R.id.tv_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // A one-slot array lets the anonymous Callable store the found view, since it can only
        // capture final locals. If several guide views exist, the last one found wins.
        final PermissionSettingGuideView[] overlay = new PermissionSettingGuideView[1];
        step(new Callable<Boolean>() {
            public Boolean call() {
                for (View view : windows.getViews()) {
                    if (view instanceof PermissionSettingGuideView) {
                        overlay[0] = (PermissionSettingGuideView) view;
                    }
                }
                // True only once the guide has been both added to the window manager and attached.
                return overlay[0] != null && overlay[0].isAttachedToWindow();
            }
        });

        // Delivery happens on the main thread, in the tasks that step runs next, not during this
        // call.
        app.sendBroadcast(new Intent("com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_CONNECTED")
                .addCategory("com.calvizo.launcher.category.ACCESSIBILITY_SERVICE"));
        step(new Callable<Boolean>() {
            public Boolean call() {
                return !overlay[0].isAttachedToWindow();
            }
        });
        // Besides detaching, the view must have been removed from the window manager's list.
        assertFalse(windows.getViews().contains(overlay[0]));
    }

    /** The overlay views that the guides have put above other apps (the message box's test too). */
    public static List<PermissionSettingGuideView> overlays() {
        // The shadow of the application's window manager tracks every view added through it.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<PermissionSettingGuideView> found = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Views still listed but detached are skipped, so only guides currently on screen
            // count.
            if (view instanceof PermissionSettingGuideView && view.isAttachedToWindow()) {
                found.add((PermissionSettingGuideView) view);
            }
        }
        return found;
    }

    // The notification-access guide is tested in MessageBoxActivityTest, whose tab opens it.

    /** Runs the main thread's tasks one by one (waiting for worker threads) until the condition holds. */
    public static void step(Callable<Boolean> condition) {
        try {
            // Up to 1500 checks with a 2 ms sleep each, about 3 s of wall time. The condition is
            // checked before each task, so the loop stops as soon as it holds.
            for (int i = 0; i < 1500; i++) {
                if (condition.call()) {
                    return;
                }
                // runOneTask runs only the next due main-looper task, so an animation that keeps
                // posting frames cannot trap the loop. When the looper is idle, only the sleep
                // passes.
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                // The sleep lets worker threads post their results to the main looper between
                // tasks.
                Thread.sleep(2);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
