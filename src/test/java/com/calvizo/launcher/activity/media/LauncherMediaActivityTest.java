/*
 * Runs the vault screen, LauncherMediaActivity, and the screens it opens (the media picker, the
 * preview pager and the space chooser) against files in Robolectric's external storage and an
 * in-memory MediaStore provider. Tests make gallery files with gallery() or picture(), which also
 * insert provider rows, and usually move them into the vault through the program's MediaManager
 * with hideAll() before openVault(). The local waitFor advances the main looper in small steps
 * until a condition holds, while tab(), thumbnail() and names() read each tab's bound
 * ExpandableListView to find items by display name. Outcomes are checked on the screen, on the
 * files, on the provider's rows and through a fresh MediaManager.
 */
package com.calvizo.launcher.activity.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.media.MediaManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.adapter.FragmentTabAdapter;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.service.LauncherRemoteService;
import com.calvizo.launcher.service.LauncherService;
import com.calvizo.launcher.service.media.MediaService;
import com.calvizo.launcher.vault.VaultMediaAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The vault from its launcher entry, LauncherMediaActivity, over a media store that holds the
 * pictures and videos made here (a provider for the MediaStore authority that keeps its rows).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherMediaActivityTest {

    /**
     * Keeps image and video rows in two lists and supports only the calls these tests need: a
     * query with a null selection returns every row, any other selection is matched as a _data
     * path against args[0], and delete matches args[0] the same way whatever the selection text
     * is. The methods touching the lists are synchronized so a read from one thread does not see a
     * list changed halfway by another.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The projection passed to query is ignored; each cursor always has the full column set
         * for its kind, and columns a row lacks come back as null.
         */
        static final String[] IMAGE = {"_id", "_data", "title", "_display_name", "mime_type", "_size",
                "date_modified", "orientation"};
        static final String[] VIDEO = {"_id", "_data", "title", "_display_name", "mime_type", "_size",
                "date_modified", "duration", "album", "artist"};
        final List<ContentValues> images = new ArrayList<>();
        final List<ContentValues> videos = new ArrayList<>();
        /**
         * Ids are shared by both kinds and counted up per insert: the first row gets 100, the next
         * 101, and so on.
         */
        int nextId = 100;

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> rows(Uri uri) {
            // Only the exact video content URI selects videos; every other URI, including any
            // other image URI, reads and writes the image rows.
            return uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : images;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Compares list identity, so the column set always matches the list the rows come
            // from.
            String[] columns = rows(uri) == videos ? VIDEO : IMAGE;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows(uri)) {
                // A non-null selection needs a non-null args with at least one entry, otherwise
                // this throws; for example a selection on the _data column with args of one path
                // returns only that path's row.
                if (selection == null || args[0].equals(row.getAsString("_data"))) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // Missing keys yield null here; gallery() never sets orientation, album or
                        // artist, so those columns are always null.
                        values[i] = row.get(columns[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Copying keeps the caller's ContentValues free of the assigned _id.
            ContentValues row = new ContentValues(values);
            row.put("_id", nextId++);
            rows(uri).add(row);
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            int count = 0;
            // Iterates over a copy so rows can be removed from the live list without a concurrent
            // modification error.
            for (ContentValues row : new ArrayList<>(rows(uri))) {
                if (args[0].equals(row.getAsString("_data"))) {
                    rows(uri).remove(row);
                    count++;
                }
            }
            return count;
        }

        /**
         * Looks through both kinds by absolute path, so tests can ask whether any row still points
         * at a file without knowing its kind.
         */
        synchronized boolean has(File file) {
            for (ContentValues row : images) {
                if (file.getAbsolutePath().equals(row.getAsString("_data"))) return true;
            }
            for (ContentValues row : videos) {
                if (file.getAbsolutePath().equals(row.getAsString("_data"))) return true;
            }
            return false;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private MediaStoreProvider store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registering under the MediaStore authority makes the program's content resolver calls
        // for images and videos land in this provider.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // About 390 MB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Storage access is granted by default;
        // withoutStorageAccessItAsksThenClosesOrOffersTheSettings takes it away again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A gallery file and its media store row. */
    private File gallery(String folder, String name, long durationMs) throws IOException {
        // Files go under DCIM/<folder>/, and the folder name is what the vault groups by, as the
        // Camera and Download groups below show.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        // The file is created empty; the row's _size of 3 and its date are fixed values unrelated
        // to the file's real content.
        new FileOutputStream(file).close();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        // The title is the name up to its first dot, so "a.jpg" becomes "a"; a name without a dot
        // would make indexOf return -1 and substring throw.
        row.put("title", name.substring(0, name.indexOf('.')));
        row.put("_display_name", name);
        row.put("_size", 3L);
        row.put("date_modified", 10L);
        // A duration of zero or more marks a video row; picture() passes -1 to get a picture row
        // instead.
        if (durationMs >= 0) {
            row.put("mime_type", "video/mp4");
            row.put("duration", durationMs);
            store.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        } else {
            row.put("mime_type", "image/jpeg");
            store.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        return file;
    }

    private File picture(String folder, String name) throws IOException {
        return gallery(folder, name, -1);
    }

    /** Moves every gallery item into the vault through the program's media layer. */
    private void hideAll() {
        MediaManager media = new MediaManager(app);
        // initialize() is called before any list is read; pictures are handled before videos, each
        // with the list read just before its export call.
        media.initialize();
        media.exportPictures(media.getHiddenPictures());
        media.exportVideos(media.getHiddenVideos());
    }

    /** Lets the program bind the launcher service, which lists the spaces. */
    private ServiceManager bindLauncherService() {
        // Registers a binding so that a bindService call with this action, category and package
        // receives a LauncherRemoteService wrapping the application's ServiceManager; tests then
        // fetch service 2 from the returned manager as a UserManager2.
        ServiceManager services = ((BaseApplication) app).getServiceManager();
        Intent bind = new Intent("com.calvizo.launcher.action.LAUNCHER_SERVICE")
                .addCategory("com.calvizo.launcher.category.APP_LAUNCHER").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LauncherService.class), new LauncherRemoteService(services));
        return services;
    }

    /**
     * Runs up to 500 rounds, each moving the main looper 20 ms forward and then sleeping 10 ms of
     * real time so background threads can finish; that is 10 s of looper time and at least 5 s of
     * real time before the test fails. The condition is checked only after a round's idle, so even
     * a condition that already holds costs one 20 ms step.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Both pages must have a bound list before tests read them, since tab() returns null for a
     * page that is not ready.
     */
    private LauncherMediaActivity openVault() throws Exception {
        final LauncherMediaActivity vault = Robolectric.buildActivity(LauncherMediaActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab(vault, 0) != null && tab(vault, 1) != null;
            }
        });
        return vault;
    }

    /** The list of a vault tab (0 pictures, 1 videos), once its items are bound. */
    private static ExpandableListView tab(Activity vault, int page) {
        ViewPager pager = (ViewPager) vault.findViewById(R.id.view_pager);
        // Returns null until the pager has its FragmentTabAdapter, which lets tab() serve as a
        // readiness check.
        if (!(pager.getAdapter() instanceof FragmentTabAdapter)) {
            return null;
        }
        // getView() is null before the fragment has made its view, hence the null check on the
        // next line.
        View view = ((FragmentTabAdapter) pager.getAdapter()).getItem(page).getView();
        ExpandableListView list = view == null ? null : (ExpandableListView) view.findViewById(R.id.expandlist);
        // A list without an adapter also counts as not ready, so callers never get a list whose
        // items are unbound.
        return list != null && list.getExpandableListAdapter() != null ? list : null;
    }

    private static VaultMediaAdapter adapter(ExpandableListView list) {
        return (VaultMediaAdapter) list.getExpandableListAdapter();
    }

    /** The thumbnail of the item with this display name, as laid out in the list. */
    private static View thumbnail(ViewGroup parent, String name) {
        // Depth-first search for the first view tagged with a MediaBean of that display name; it
        // returns null when none is laid out, which aRecreatedPickerShowsOneListOfTheAskedKind
        // relies on.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Object bean = child.getTag(R.id.tag_first);
            if (bean instanceof MediaBean && ((MediaBean) bean).getDisplayName().equals(name)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = thumbnail((ViewGroup) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Builds every child row anew from the adapter with no view to reuse, so the names reflect the
     * adapter's data even for rows not on screen.
     */
    private static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        VaultMediaAdapter adapter = adapter(list);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                // Each row has three image slots; an empty slot carries no tag and is skipped, so
                // a row with one item adds one name.
                for (int id : new int[]{R.id.id_item_image1, R.id.id_item_image2, R.id.id_item_image3}) {
                    Object bean = row.findViewById(id).getTag(R.id.tag_first);
                    if (bean != null) names.add(((MediaBean) bean).getDisplayName());
                }
            }
        }
        return names;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_topbar_left)).getText().toString();
    }

    /**
     * Asserting first makes a missing view fail with a plain assertion instead of a null pointer
     * error; the 20 ms step lets any posted work from the click run.
     */
    private static void click(View view) throws Exception {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Confirms the delete or export dialog that the vault shows. */
    private static void confirm(Activity vault, String tag) throws Exception {
        // The dialog fragment is added through a pending transaction, so the looper must idle
        // before it can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) vault.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        click(dialog.getDialog().findViewById(R.id.tv_confirm));
    }

    /**
     * The edit icon is taken as the last icon in the top bar's right container; the sharing tests
     * use the one before it.
     */
    private static View editIcon(LauncherMediaActivity vault) {
        ViewGroup icons = (ViewGroup) vault.findViewById(R.id.right_container);
        return icons.getChildAt(icons.getChildCount() - 1);
    }

    // The tabs, grouped by folder, three to a row, videos with their length.
    @Test
    public void opensWithPictureAndVideoTabsGroupedByFolder() throws Exception {
        // Four Camera pictures, one Download picture and one video of 95000 ms give two picture
        // groups and a video length to check.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            picture("Camera", name);
        }
        picture("Download", "e.png");
        gallery("Camera", "v.mp4", 95000);
        hideAll();
        // the vault is one of the package's own launcher entries
        boolean listed = false;
        // Lists the package's own launcher entries and checks that one of them is the vault
        // activity.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0)) {
            listed |= entry.activityInfo.name.equals(LauncherMediaActivity.class.getName());
        }
        assertTrue(listed);

        LauncherMediaActivity vault = openVault();

        TabLayout tabs = (TabLayout) vault.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Pictures", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());
        VaultMediaAdapter pictures = adapter(tab(vault, 0));
        assertEquals(2, pictures.getGroupCount());
        // Group order is not assumed, so the Camera group's index is found first and the Download
        // group is the other one.
        int camera = "Camera".equals(pictures.getGroup(0)) ? 0 : 1;
        assertEquals("Download", pictures.getGroup(1 - camera));
        // Four pictures take two rows of three; the second row shows one.
        assertEquals(2, pictures.getChildrenCount(camera));
        // With three items per row the four Camera pictures fill row 0 and one slot of row 1, so
        // the row at index 1 has its second slot hidden.
        View row = pictures.getChildView(camera, 1, false, null, tab(vault, 0));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.card_view2).getVisibility());
        View videoRow = adapter(tab(vault, 1)).getChildView(0, 0, false, null, tab(vault, 1));
        // 95000 ms is 1 minute 35 seconds, shown as hours, minutes and seconds.
        assertEquals("00:01:35", ((TextView) videoRow.findViewById(R.id.video_time1)).getText().toString());
        assertEquals(View.GONE, vault.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void anEmptyTabShowsTheEmptyView() throws Exception {
        // One picture and no video, so the pictures tab has content and the videos tab is empty.
        picture("Camera", "a.jpg");
        hideAll();
        LauncherMediaActivity vault = openVault();
        assertEquals(View.GONE, vault.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, vault.findViewById(R.id.topbar_right_view).getVisibility());

        ((TabLayout) vault.findViewById(R.id.tablayout)).getTabAt(1).select();

        // Switching to the empty videos tab shows the empty view and hides the top bar's
        // right-hand icons.
        assertEquals(View.VISIBLE, vault.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, vault.findViewById(R.id.topbar_right_view).getVisibility());
    }

    @Test
    public void withoutStorageAccessItAsksThenClosesOrOffersTheSettings() throws Exception {
        // Denying storage access makes the vault request it on start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LauncherMediaActivity vault = Robolectric.buildActivity(LauncherMediaActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vault).getLastRequestedPermission() != null;
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(vault).getLastRequestedPermission();
        // The storage request uses code 9, which the results below are sent back with.
        assertEquals(9, request.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Denied for good: the dialog that leads to the app's settings.
        vault.onRequestPermissionsResult(9, request.requestedPermissions, denied);
        // With no rationale flag set, the denial is taken as final: the dialog leading to the
        // app's settings is shown and the vault stays open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(vault.isFinishing());

        // Denied once: the vault closes.
        for (String permission : request.requestedPermissions) {
            // Setting the rationale flag for each requested permission makes the same denied
            // result count as a one-time refusal, which closes the vault.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        vault.onRequestPermissionsResult(9, request.requestedPermissions, denied);
        assertTrue(vault.isFinishing());
    }

    // Import through the picker.
    @Test
    public void importMovesTheChosenFilesIntoTheVault() throws Exception {
        // These pictures are not moved into the vault, so they are what the picker offers; b.jpg
        // is left unchosen as a control.
        File a = picture("Camera", "a.jpg");
        File b = picture("Camera", "b.jpg");
        File c = picture("Download", "c.png");
        final LauncherMediaActivity vault = openVault();
        // Past the throttle of any earlier "+" tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        click(vault.findViewById(R.id.photo_add));
        // peek leaves the recorded start in place so getNextStartedActivityForResult below can
        // still take it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vault).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(MediaSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 is the one the vault uses for the picture import.
        assertEquals(2, started.requestCode);

        final MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, started.intent)
                .setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The hide button becoming visible is taken as the sign that the picker's list is
                // ready to tap.
                return picker.findViewById(R.id.hide).getVisibility() == View.VISIBLE;
            }
        });
        ViewGroup list = (ViewGroup) picker.findViewById(R.id.expandlist);
        // One pick from each folder, so the count in the title spans groups: two pictures chosen.
        click(thumbnail(list, "a.jpg"));
        click(thumbnail(list, "c.png"));
        assertEquals("2 picture(s) selected", title(picker));
        click(picker.findViewById(R.id.hide));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });

        // Chosen files leave their gallery paths and lose their provider rows; b.jpg keeps both.
        assertFalse(a.exists());
        assertFalse(c.exists());
        assertTrue(b.exists());
        assertFalse(store.has(a));
        assertFalse(store.has(c));
        assertTrue(store.has(b));
        Intent result = shadowOf(picker).getResultIntent();
        // The picker reports how many files it moved in the size extra.
        assertEquals(2, result.getIntExtra("size", 0));

        // The vault only sees the import when the picker's result is handed back, as the system
        // would on return.
        shadowOf(vault).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pictures tab must rebind to the two imported items before the toast and
                // names are checked.
                return names(tab(vault, 0)).size() == 2;
            }
        });
        assertEquals("2 file(s) moved into the vault", ShadowToast.getTextOfLatestToast());
        assertTrue(names(tab(vault, 0)).contains("a.jpg"));
    }

    @Test
    public void importMovesNothingWithoutSpaceOrWithAnEmptyChoice() throws Exception {
        File a = picture("Camera", "a.jpg");
        // The picker is built directly with select_id 2, the same kind the vault's picture import
        // asks for.
        Intent intent = new Intent(app, MediaSelectActivity.class).putExtra("select_id", 2);
        final MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.findViewById(R.id.hide).getVisibility() == View.VISIBLE;
            }
        });

        // Nothing chosen: nothing happens.
        click(picker.findViewById(R.id.hide));
        // Tapping hide with nothing chosen must neither move anything nor close the picker.
        assertFalse(picker.isFinishing());

        // Less than 10 MB free (1000 blocks of 4 KB).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // The space check happens after a choice is made, since hide with no choice already does
        // nothing.
        click(thumbnail((ViewGroup) picker.findViewById(R.id.expandlist), "a.jpg"));
        click(picker.findViewById(R.id.hide));
        // With too little space the no_space message is shown, the picker stays open and the file
        // and its row stay where they were.
        assertEquals(app.getString(R.string.no_space), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertTrue(a.exists());
        assertTrue(store.has(a));
    }

    @Test
    public void aRecreatedPickerShowsOneListOfTheAskedKind() throws Exception {
        picture("Camera", "a.jpg");
        gallery("Camera", "v.mp4", 1000);
        Intent intent = new Intent(app, MediaSelectActivity.class).putExtra("select_id", 2);
        ActivityController<MediaSelectActivity> controller =
                Robolectric.buildActivity(MediaSelectActivity.class, intent).setup();
        // The user turns the picture picker: it still lists pictures, once.
        controller.recreate();
        final MediaSelectActivity picker = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.findViewById(R.id.hide).getVisibility() == View.VISIBLE;
            }
        });
        ViewGroup box = (ViewGroup) picker.findViewById(R.id.fragment_container);
        // Exactly one child in the container means the recreated picker did not add a second list
        // on top of the restored one.
        assertEquals(1, box.getChildCount());
        assertNotNull(thumbnail(box, "a.jpg"));
        // Only the picture is listed; the video is absent because this picker was asked for
        // pictures.
        assertNull(thumbnail(box, "v.mp4"));
    }

    // The preview pager.
    @Test
    public void tappingAPictureOpensThePreviewAtThatPicture() throws Exception {
        picture("Camera", "a.jpg");
        picture("Camera", "b.jpg");
        gallery("Camera", "v.mp4", 1000);
        hideAll();
        LauncherMediaActivity vault = openVault();

        // Tapping a video in the vault starts nothing for a result, unlike a picture.
        click(thumbnail(tab(vault, 1), "v.mp4"));
        assertNull(shadowOf(vault).getNextStartedActivityForResult());

        click(thumbnail(tab(vault, 0), "b.jpg"));
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(PhotoPickerPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        // Not the picture import's code: coming back reloads nothing.
        assertEquals(1, started.requestCode);

        PhotoPickerPreviewActivity preview = Robolectric.buildActivity(PhotoPickerPreviewActivity.class,
                started.intent).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.preview_view_pager);
        // The preview holds only the two pictures; the video is not part of it.
        assertEquals(2, pager.getAdapter().getCount());
        // b.jpg was the second picture, so the preview opens at index 1; its title is the row's
        // title column, the name without the extension.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b", title(preview));
        pager.setCurrentItem(0);
        assertEquals("a", title(preview));
    }

    // Delete in edit mode, a whole group and a single item.
    @Test
    public void deleteRemovesTheChosenItemsAfterTheConfirmation() throws Exception {
        picture("Camera", "a.jpg");
        picture("Camera", "b.jpg");
        picture("Download", "c.png");
        picture("Download", "d.png");
        hideAll();
        final LauncherMediaActivity vault = openVault();

        // Edit mode is entered before any tap so taps choose items instead of opening the preview.
        click(editIcon(vault));
        VaultMediaAdapter pictures = adapter(tab(vault, 0));
        int camera = "Camera".equals(pictures.getGroup(0)) ? 0 : 1;
        // The group header is built as the list would build it, and its checkbox is ticked to
        // choose the whole Camera group.
        View groupRow = pictures.getGroupView(camera, true, null, tab(vault, 0));
        click(groupRow.findViewById(R.id.checkbox));
        // The extra 50 ms lets any work posted by the group tick finish before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        click(thumbnail(tab(vault, 0), "c.png"));
        // Two Camera pictures from the group plus c.png make three chosen items.
        assertEquals(3, pictures.getSelectedMedia().size());
        click(vault.findViewById(R.id.delete));
        confirm(vault, "delete");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(tab(vault, 0)).size() == 1;
            }
        });

        // Only d.png is left on screen, and a fresh MediaManager also sees a single picture, so
        // the deletion reached storage.
        assertEquals("d.png", names(tab(vault, 0)).get(0));
        MediaManager media = new MediaManager(app);
        media.initialize();
        assertEquals(1, media.getPictures().size());
    }

    @Test
    public void aRecycledGroupHeaderSelectsItsOwnGroup() throws Exception {
        picture("Camera", "a.jpg");
        picture("Camera", "b.jpg");
        picture("Download", "c.png");
        picture("Download", "d.png");
        hideAll();
        LauncherMediaActivity vault = openVault();

        // The user ticks Camera, scrolls so that header shows Download, ticks it: all four are chosen.
        click(editIcon(vault));
        ExpandableListView list = tab(vault, 0);
        VaultMediaAdapter pictures = adapter(list);
        int camera = "Camera".equals(pictures.getGroup(0)) ? 0 : 1;
        // The header is built for Camera and then passed back as the view to reuse for Download,
        // as list recycling does; ticking it must choose the Download pictures, not Camera's
        // again, to reach four.
        View header = pictures.getGroupView(camera, true, null, list);
        click(header.findViewById(R.id.checkbox));
        pictures.getGroupView(1 - camera, true, header, list);
        click(header.findViewById(R.id.checkbox));
        assertEquals(4, pictures.getSelectedMedia().size());
    }

    @Test
    public void aLongPressInEditModeOpensThePreviewWithoutChoosing() throws Exception {
        picture("Camera", "a.jpg");
        hideAll();
        LauncherMediaActivity vault = openVault();

        // The user long-presses a.jpg while editing: the preview opens and a.jpg stays unchosen.
        click(editIcon(vault));
        View a = thumbnail(tab(vault, 0), "a.jpg");
        long t = SystemClock.uptimeMillis();
        // A press is held on the thumbnail without lifting.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing past the tap timeout plus the long-press timeout plus 50 ms lets the long
        // press fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        a.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The preview must start while in edit mode, and the long press must leave a.jpg unchosen.
        assertNotNull(shadowOf(vault).getNextStartedActivityForResult());
        assertTrue(adapter(tab(vault, 0)).getSelectedMedia().isEmpty());
    }

    @Test
    public void deleteKeepsTheItemsHiddenFromThisSpace() throws Exception {
        gallery("Camera", "v1.mp4", 1000);
        gallery("Camera", "v2.mp4", 1000);
        hideAll();
        MediaManager media = new MediaManager(app);
        media.initialize();
        // v2 is put aside for another space, as a space switch does.
        for (MediaBean video : media.getVideos()) {
            if (video.getDisplayName().equals("v2.mp4")) {
                // Renaming v2 to its hidden target puts it aside, so the vault shows only v1 after
                // opening.
                assertTrue(video.getTarget().renameTo(video.getHiddenTarget()));
            }
        }
        final LauncherMediaActivity vault = openVault();
        ((TabLayout) vault.findViewById(R.id.tablayout)).getTabAt(1).select();

        click(editIcon(vault));
        click(thumbnail(tab(vault, 1), "v1.mp4"));
        click(vault.findViewById(R.id.delete));
        confirm(vault, "delete");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(tab(vault, 1)).isEmpty();
            }
        });

        ArrayList<String> kept = new ArrayList<>();
        for (MediaBean video : media.getVideos()) {
            kept.add(video.getDisplayName());
        }
        // Deleting v1 must leave v2's entry in place, so the only video still known is v2.
        assertEquals(java.util.Collections.singletonList("v2.mp4"), kept);
    }

    // Export back to the gallery.
    @Test
    public void exportMovesTheChosenItemsBackToTheGallery() throws Exception {
        File a = picture("Camera", "a.jpg");
        File b = picture("Camera", "b.jpg");
        hideAll();
        // After hideAll the gallery file is gone; export must bring it back.
        assertFalse(a.exists());
        final LauncherMediaActivity vault = openVault();

        click(editIcon(vault));
        click(thumbnail(tab(vault, 0), "a.jpg"));
        click(vault.findViewById(R.id.export));
        confirm(vault, "export");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(tab(vault, 0)).size() == 1;
            }
        });

        // a.jpg is back at its gallery path with a provider row, while b.jpg stays in the vault
        // only.
        assertTrue(a.exists());
        assertTrue(store.has(a));
        assertFalse(b.exists());
        assertFalse(store.has(b));
        assertEquals("b.jpg", names(tab(vault, 0)).get(0));
    }

    @Test
    public void afterCancellingTheDialogTheBackArrowClosesTheVault() throws Exception {
        picture("Camera", "a.jpg");
        hideAll();
        LauncherMediaActivity vault = openVault();

        // The user chooses a.jpg, taps export, cancels, then taps the back arrow: the vault closes.
        click(editIcon(vault));
        click(thumbnail(tab(vault, 0), "a.jpg"));
        click(vault.findViewById(R.id.export));
        // The export dialog fragment is committed on idle before it can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) vault.getFragmentManager().findFragmentByTag("export");
        click(dialog.getDialog().findViewById(R.id.tv_cancel));
        // The back arrow is tapped while a.jpg is still chosen in edit mode, after the dialog was
        // cancelled.
        click(vault.findViewById(R.id.iv_topbar_btn));
        assertTrue(vault.isFinishing());
    }

    // Make items visible to another space.
    @Test
    public void sharingWritesTheChosenSpacesVisibilityLists() throws Exception {
        picture("Camera", "a.jpg");
        picture("Camera", "b.jpg");
        hideAll();
        // Binding first lets the program reach the launcher service, so the chooser can list the
        // spaces; service 2 is used as a UserManager2.
        UserManager2 users = (UserManager2) bindLauncherService().getService(2);
        UserInfo alice = users.addUser("Alice", "1357", UserRoles.FRIEND);
        users.getGuestUser();
        // The guest is looked up so the test can check it is left out of the chooser.
        UserInfo guest = users.getUserByRole(UserRoles.GUEST);
        final LauncherMediaActivity vault = openVault();

        ViewGroup icons = (ViewGroup) vault.findViewById(R.id.right_container);
        // The icon before the edit icon opens the space chooser, started for result with code 8.
        click(icons.getChildAt(icons.getChildCount() - 2));
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        final UserDialogActivity chooser = Robolectric.buildActivity(UserDialogActivity.class, started.intent)
                .setup().get();
        final List<String> listed = new ArrayList<>();
        final View[] aliceRow = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rows are read again on every check, clearing the earlier list, until a row
                // named Alice appears.
                ViewGroup list = (ViewGroup) chooser.findViewById(R.id.user_recy_view);
                listed.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    String name = ((TextView) list.getChildAt(i).findViewById(R.id.tv_user_name)).getText().toString();
                    listed.add(name);
                    if (name.equals("Alice")) aliceRow[0] = list.getChildAt(i);
                }
                return aliceRow[0] != null;
            }
        });
        // The guest space is not offered as a target.
        assertFalse(listed.contains(guest.name));
        click(aliceRow[0]);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The chooser's result is handed back to the vault as the system would on return.
        shadowOf(vault).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title switching to name Alice shows the vault is now choosing items for that
                // space.
                return title(vault).startsWith("Visible to Alice");
            }
        });
        click(thumbnail(tab(vault, 0), "b.jpg"));
        click(vault.findViewById(R.id.tv_finish));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast reports one item made visible, the single picture chosen.
                return "1 file(s) made visible".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        MediaManager media = new MediaManager(app);
        media.initialize();
        ArrayList<Integer> ids = media.getPictureIds(alice.id);
        assertEquals(1, ids.size());
        for (MediaBean bean : media.getPictures()) {
            // Each picture's id is in Alice's list exactly when it is b.jpg, so a.jpg was not
            // shared.
            assertEquals(bean.getDisplayName().equals("b.jpg"), ids.contains(bean.getId()));
        }
    }

    // A switch to a space brings back the videos shared with it.
    @Test
    public void aSpaceSwitchMovesTheSharedVideoBackIntoView() throws Exception {
        gallery("Camera", "v.mp4", 1000);
        hideAll();
        UserInfo alice = ((UserManager2) bindLauncherService().getService(2)).addUser("Alice", "1357", UserRoles.FRIEND);
        MediaManager media = new MediaManager(app);
        media.initialize();
        final MediaBean video = media.getVideos().get(0);
        // Records the video's id as shared with Alice.
        media.setVideoIds(alice.id, new ArrayList<>(java.util.Collections.singletonList(video.getId())));
        // Put aside while another space was shown.
        assertTrue(video.getTarget().renameTo(video.getHiddenTarget()));

        // Starts MediaService with the notify_media_store action for Alice; create() then
        // startCommand with flags 0 and start id 1 delivers that intent.
        Robolectric.buildService(MediaService.class, new Intent().putExtra("action", "notify_media_store")
                .putExtra("user_id", alice.id)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shared video has to come back to its visible path, and the provider must
                // hold its row again.
                return video.getTarget().exists();
            }
        });
        assertTrue(store.has(video.getTarget()));
    }

    @Test
    public void pickingASpaceWhileEditingKeepsTapsChoosing() throws Exception {
        picture("Camera", "a.jpg");
        hideAll();
        UserInfo alice = ((UserManager2) bindLauncherService().getService(2)).addUser("Alice", "1357", UserRoles.FRIEND);
        final LauncherMediaActivity vault = openVault();

        // The user taps edit, then picks Alice from the space icon, then taps a.jpg: it is chosen.
        click(editIcon(vault));
        ViewGroup icons = (ViewGroup) vault.findViewById(R.id.right_container);
        click(icons.getChildAt(icons.getChildCount() - 2));
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        // A result carrying Alice's id in select_user is handed back directly instead of running
        // the chooser.
        shadowOf(vault).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_user", alice.id));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title(vault).startsWith("Visible to Alice");
            }
        });
        click(thumbnail(tab(vault, 0), "a.jpg"));
        // The tap after picking a space still chooses the item, so edit mode survived the space
        // pick.
        assertEquals(1, adapter(tab(vault, 0)).getSelectedMedia().size());
    }

    @Test
    public void aTouchOutsideTheSpacesClosesWithNoChoice() {
        // Built with no extras, since only the outside-touch behaviour is tested.
        UserDialogActivity chooser = Robolectric.buildActivity(UserDialogActivity.class).setup().get();
        // A press at (1, 1) counts as a touch outside the list of spaces.
        chooser.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(chooser.isFinishing());
        // Closing this way gives a cancelled result with no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertNull(shadowOf(chooser).getResultIntent());
    }
}
