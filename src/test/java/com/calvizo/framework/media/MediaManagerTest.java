/*
 * Tests how MediaManager builds its picture and video lists from what the MediaStore answers.
 * setUp creates empty files under a gallery folder in the cache dir and installs a provider under
 * the MediaStore authority. For the images and videos URIs, that provider returns fixed
 * MatrixCursor rows pointing into that folder. The first test checks that only rows whose files
 * exist become PictureBean and VideoBean entries, and that getPictures starts empty. The second
 * test registers a null provider, so the query yields no cursor and both lists come back null.
 */
package com.calvizo.framework.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.VideoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The media lists come from the MediaStore; a provider for its authority answers with rows for
 * files made here.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    /**
     * Static because Robolectric creates the provider itself; it reaches the folder only through
     * this field, which setUp sets before installing it.
     */
    private static File dir;

    /**
     * Public, static and with a no-argument constructor so Robolectric can create it from its
     * class.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Matches on the exact URI and ignores projection, selection and sort, so MediaManager
            // gets the same rows whatever it asks for.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED});
                // A file with this path is created in setUp, so this row is listed.
                c.addRow(new Object[]{1, new File(dir, "Camera/a.jpg").getPath(), "a", "a.jpg", "image/jpeg", 3L, 10L});
                // Its file is gone: not listed.
                c.addRow(new Object[]{2, new File(dir, "Camera/gone.jpg").getPath(), "gone", "gone.jpg", "image/jpeg", 3L, 11L});
                // Also on disk, so two of the three image rows survive, which is why the test
                // expects two pictures.
                c.addRow(new Object[]{3, new File(dir, "Download/b.png").getPath(), "b", "b.png", "image/png", 3L, 12L});
                return c;
            }
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.ALBUM, MediaStore.Video.VideoColumns.ARTIST,
                        MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.MIME_TYPE,
                        MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATE_MODIFIED});
                // Duration goes in as an int; the test expects getDuration to give 95000L.
                c.addRow(new Object[]{4, new File(dir, "Camera/v.mp4").getPath(), 95000, "v", "Camera", "me",
                        "v.mp4", "video/mp4", 3L, 13L});
                return c;
            }
            // Any other URI gets no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates an empty file, making parent folders as needed. The rows claim size 3, but only the
     * file's existence is relied on.
     */
    private static void touch(String path) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the provider is installed, since the provider builds its paths from it.
        dir = new File(app.getCacheDir(), "gallery");
        touch("Camera/a.jpg");
        touch("Download/b.png");
        touch("Camera/v.mp4");
        // Installed after the files exist, so any check on disk during the query finds them.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void listsTheGallerysPicturesAndVideos() {
        MediaManager mediaManager = new MediaManager(RuntimeEnvironment.getApplication());
        mediaManager.initialize();

        ArrayList<PictureBean> pictures = mediaManager.getHiddenPictures();
        ArrayList<VideoBean> videos = mediaManager.getHiddenVideos();

        // Three image rows minus the one whose file is gone.
        assertEquals(2, pictures.size());
        ArrayList<String> names = new ArrayList<>();
        for (PictureBean picture : pictures) {
            names.add(picture.getDisplayName());
        }
        // Checks membership only, so the order of the list is not assumed.
        assertEquals(true, names.contains("a.jpg") && names.contains("b.png"));
        assertEquals(1, videos.size());
        assertEquals(95000L, videos.get(0).getDuration());
        // Nothing is in the vault yet.
        assertEquals(0, mediaManager.getPictures().size());
    }

    @Test
    public void aMediaStoreWithoutAnswerGivesNoLists() {
        // on a device whose MediaStore answers no cursor, asking for the gallery does not crash
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // Built after the null registration, so initialize and the getters meet a resolver with no
        // provider for the authority.
        MediaManager mediaManager = new MediaManager(RuntimeEnvironment.getApplication());
        mediaManager.initialize();

        assertNull(mediaManager.getHiddenPictures());
        assertNull(mediaManager.getHiddenVideos());
    }
}
