/*
 * Scans device pictures and videos through MediaStore, keeps serialized lists of vault entries,
 * and moves media between a source path and a vault target while keeping MediaStore rows in step.
 * initialize must run first, because it sets the photo and video directories used by the cache
 * files and by every bean a scan builds. A scan reads the saved cache, queries MediaStore, drops
 * rows whose file is gone or whose display name is cached, then regroups the rest by folder.
 * Export and import move or copy files; export, import and delete update the caller's vault list
 * and call applyPictureOp or applyVideoOp, which remove and insert rows and broadcast scans.
 */
package com.calvizo.framework.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.lifecycle.Lifecycle;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.VideoBean;
import com.calvizo.launcher.util.FileUtils;
import com.calvizo.launcher.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MediaRepository implements Lifecycle {

    /**
     * Picture vault directory, set by initialize. It holds media_photo.dat and the per-user photo
     * files and is handed to each PictureBean.
     */
    private File photoDir;


    /**
     * Video vault directory, set by initialize. It holds media_video.dat and the per-user video
     * files and is handed to each VideoBean.
     */
    private File videoDir;

    /**
     * Source of the ContentResolver, broadcasts, toasts and resource strings.
     */
    private Context context;

    public MediaRepository(Context context) {
        this.context = context;
    }

    /**
     * Must run before any load or save. Until then both directories are null, and new File(null,
     * name) resolves a cache file name against the working directory.
     */
    @Override
    public void initialize() {
        this.photoDir = FileUtils.getPhotoVaultDir(this.context);
        this.videoDir = FileUtils.getVideoVaultDir(this.context);
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    /**
     * Runs a full MediaStore scan on every call; no result is kept between calls.
     */
    public ArrayList<VideoBean> getVideos() {
        return loadVideos();
    }

    public ArrayList<PictureBean> getPictures() {
        return loadPictures();
    }

    /**
     * Returns null when the query gives no cursor and an empty list when there are no rows.
     * Otherwise it returns the video files present on disk whose display name is not in the saved
     * cache, ordered by folder.
     */
    public synchronized ArrayList<VideoBean> loadVideos() {

        // The cache is read first so that rows matching its display names can be skipped in the
        // loop.
        ArrayList<VideoBean> videoCache = loadVideoCache();

        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // A null projection requests every column. getColumnIndexOrThrow below throws
        // IllegalArgumentException if a named column is absent.
        Cursor cur = cr.query(uri, null, null, null, null);

        ArrayList<VideoBean> videos = null;
        if (cur != null) {

            videos = new ArrayList<>();
            while (cur.moveToNext()) {

                String id = "_id";
                int _id = cur.getInt(cur.getColumnIndexOrThrow(id));

                String data = MediaStore.Video.VideoColumns.DATA;
                String path = cur.getString(cur.getColumnIndexOrThrow(data));

                String duration = MediaStore.Video.VideoColumns.DURATION;
                long length = cur.getInt(cur.getColumnIndexOrThrow(duration));


                String title = MediaStore.Video.VideoColumns.TITLE;
                String videoTitle = cur.getString(cur.getColumnIndexOrThrow(title));

                String album = MediaStore.Video.VideoColumns.ALBUM;
                String videoAlbum = cur.getString(cur.getColumnIndexOrThrow(album));

                String artist = MediaStore.Video.VideoColumns.ARTIST;
                String videoArtist = cur.getString(cur.getColumnIndexOrThrow(artist));

                String display_name = MediaStore.Video.VideoColumns.DISPLAY_NAME;
                String videoDisplayName = cur.getString(cur.getColumnIndexOrThrow(display_name));

                String mime_type = MediaStore.Video.VideoColumns.MIME_TYPE;
                String videoMimeType = cur.getString(cur.getColumnIndexOrThrow(mime_type));

                String size = MediaStore.Video.VideoColumns.SIZE;
                long videoSize = cur.getLong(cur.getColumnIndexOrThrow(size));

                String dateModified = MediaStore.Video.VideoColumns.DATE_MODIFIED;
                long videoDateModified = cur.getLong(cur.getColumnIndexOrThrow(dateModified));

                // The bean gets the scanned file and videoDir, so the vault directory is fixed
                // into each bean at scan time.
                File file = new File(path);
                VideoBean bean = new VideoBean(_id,
                        path,
                        videoTitle,
                        videoAlbum,
                        videoArtist,
                        videoDisplayName,
                        videoMimeType,
                        videoSize,
                        videoDateModified,
                        length,
                        file,
                        this.videoDir
                );


                File source = bean.getSource();
                // Keeps only rows whose source file still exists on disk.
                if (!source.exists()) {
                    continue;
                }
                // Matches by display name alone, so folders are ignored. For example, a cache
                // holding a.mp4 hides both /DCIM/a.mp4 and /Movies/a.mp4.
                if (containsDisplayName(videoCache, videoDisplayName)) {
                    continue;
                }
                videos.add(bean);
            }
            cur.close();
        }

        if (videos != null) {
            // The raw cast lets one method reorder both ArrayList<VideoBean> and
            // ArrayList<PictureBean> as List<MediaBean>. The reordering is done in place, so the
            // list returned below is the grouped one.
            groupByFolder((List) videos);
        }

        return videos;
    }

    /**
     * Same flow as loadVideos, run over the image table with photoDir and the picture cache.
     */
    public synchronized ArrayList<PictureBean> loadPictures() {

        ArrayList<PictureBean> pictureCache = loadPictureCache();

        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = cr.query(uri, null, null, null, null);

        ArrayList<PictureBean> pictures = null;
        if (cur != null) {

            pictures = new ArrayList<>();
            while (cur.moveToNext()) {

                String id = "_id";
                int _id = cur.getInt(cur.getColumnIndexOrThrow(id));

                String data = MediaStore.Images.ImageColumns.DATA;
                String path = cur.getString(cur.getColumnIndexOrThrow(data));

                String title = MediaStore.Images.ImageColumns.TITLE;
                String pictureTitle = cur.getString(cur.getColumnIndexOrThrow(title));

                String display_name = MediaStore.Images.ImageColumns.DISPLAY_NAME;
                String pictureDisplayName = cur.getString(cur.getColumnIndexOrThrow(display_name));

                String mime_type = MediaStore.Images.ImageColumns.MIME_TYPE;
                String pictureMimeType = cur.getString(cur.getColumnIndexOrThrow(mime_type));

                String size = MediaStore.Images.ImageColumns.SIZE;
                long pictureSize = cur.getLong(cur.getColumnIndexOrThrow(size));

                String dateModified = MediaStore.Images.ImageColumns.DATE_MODIFIED;
                long pictureDateModified = cur.getLong(cur.getColumnIndexOrThrow(dateModified));

                File file = new File(path);
                PictureBean bean = new PictureBean(_id,
                        path,
                        pictureTitle,
                        pictureDisplayName,
                        pictureMimeType,
                        pictureSize,
                        pictureDateModified,
                        file,
                        this.photoDir
                );

                File source = bean.getSource();
                if (!source.exists()) {
                    continue;
                }
                // A picture whose display name equals that of any cached picture is left out,
                // whatever its folder.
                if (containsDisplayName(pictureCache, pictureDisplayName)) {
                    continue;
                }
                pictures.add(bean);
            }
            cur.close();
        }

        if (pictures != null) {
            groupByFolder((List) pictures);
        }

        return pictures;
    }

    /**
     * Linear scan using equals on each cached display name, so checking n scanned rows against m
     * cached entries takes up to n×m comparisons.
     */
    private boolean containsDisplayName(ArrayList<? extends MediaBean> list, String displayName) {
        for (MediaBean bean : list) {
            if (bean.getDisplayName().equals(displayName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups by the parent folder's name only, so /a/Camera and /b/Camera share a group. Items
     * within a group keep their scan order, but group order follows HashMap iteration. For
     * example, folders X, Y, X may come out as X, X, Y or as Y, X, X.
     */
    void groupByFolder(List<MediaBean> list) {

        HashMap<String, ArrayList<MediaBean>> map = new HashMap<>();
        for (MediaBean bean : list) {

            File parentFile = bean.getSource().getParentFile();
            String folder = parentFile.getName();
            if (!map.containsKey(folder)) {
                ArrayList<MediaBean> beans = new ArrayList<>();
                beans.add(bean);
                map.put(folder, beans);
            } else {
                ArrayList<MediaBean> beans = map.get(folder);
                beans.add(bean);
            }
        }

        Set<String> keys = map.keySet();
        // The list is cleared only after the map holds every bean, then refilled group by group,
        // so its size is unchanged.
        list.clear();
        for (String key : keys) {
            list.addAll(map.get(key));
        }
    }

    /**
     * 图片扫描持久化
     */
    public synchronized ArrayList<PictureBean> loadPictureCache() {

        // Starts empty, so a missing or unreadable cache file yields an empty list.
        ArrayList<PictureBean> resultList = new ArrayList<>();

        File file = new File(this.photoDir, "media_photo.dat");
        if (file.exists()) {

            ObjectInputStream oi = null;
            try {
                oi = new ObjectInputStream(new FileInputStream(file));
                // The file must hold one serialized ArrayList, as written by savePictureCache.
                ArrayList<PictureBean> gcLister = (ArrayList<PictureBean>) oi.readObject();
                resultList.addAll(gcLister);
            } catch (Exception e) {
                // Any read or deserialization failure deletes the cache file, so the next load
                // starts from an empty cache instead of failing again.
                FileUtils.deleteFile(file);
                e.printStackTrace();
            } finally {
                if (oi != null) {
                    try {
                        oi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Iterates over a copy because removing from resultList while iterating it would throw
        // ConcurrentModificationException.
        ArrayList<PictureBean> resultListCopy = new ArrayList<>();
        resultListCopy.addAll(resultList);
        for (PictureBean pic : resultListCopy) {
            // An entry survives only while its target or its hidden target exists. Dropped entries
            // leave the returned list but stay in the file until it is saved again.
            if (pic.getTarget().exists() || pic.getHiddenTarget().exists()) {
                continue;
            }
            resultList.remove(pic);
        }

        return resultList;
    }

    /**
     * Replaces media_photo.dat with the whole given list, which loadPictureCache later reads back.
     */
    public synchronized void savePictureCache(ArrayList<PictureBean> resultList) throws IOException {
        File file = new File(this.photoDir, "media_photo.dat");

        ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(file));
        oo.writeObject(resultList);
        oo.close();
    }

    public synchronized void saveUserPictures(long userId, ArrayList<Integer> resultList) throws IOException {
        // One file per user id; for example, userId 7 gives media_user_photo_uerid_7.dat in
        // photoDir.
        File file = new File(this.photoDir, String.format("media_user_photo_uerid_%d.dat", userId));

        ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(file));
        oo.writeObject(resultList);
        oo.close();
    }

    /**
     * Unlike the scan caches, read and deserialization failures reach the caller and the file is
     * kept. A missing file gives an empty list.
     */
    public synchronized ArrayList<Integer> loadUserPictures(long userId) throws IOException, ClassNotFoundException {
        ArrayList<Integer> resultList = new ArrayList<>();

        File file = new File(this.photoDir, String.format("media_user_photo_uerid_%d.dat", userId));
        if (file.exists()) {

            ObjectInputStream oi = null;
            oi = new ObjectInputStream(new FileInputStream(file));
            ArrayList<Integer> gcLister = (ArrayList<Integer>) oi.readObject();
            resultList.addAll(gcLister);
            oi.close();
        }

        return resultList;
    }

    /**
     * Same as saveUserPictures, but written to videoDir under the media_user_video_userid_ prefix.
     */
    public synchronized void saveUserVideos(long userId, ArrayList<Integer> resultList) throws IOException {
        File file = new File(this.videoDir, String.format("media_user_video_userid_%d.dat", userId));

        ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(file));
        oo.writeObject(resultList);
        oo.close();
    }

    /**
     * Same contract as loadUserPictures: a missing file gives an empty list, and failures are
     * thrown.
     */
    public synchronized ArrayList<Integer> loadUserVideos(long userId) throws IOException, ClassNotFoundException {
        ArrayList<Integer> resultList = new ArrayList<>();

        File file = new File(this.videoDir, String.format("media_user_video_userid_%d.dat", userId));
        if (file.exists()) {

            ObjectInputStream oi = null;
            oi = new ObjectInputStream(new FileInputStream(file));
            ArrayList<Integer> gcLister = (ArrayList<Integer>) oi.readObject();
            resultList.addAll(gcLister);
            oi.close();
        }
        return resultList;
    }


    /**
     * 视频扫描持久化
     */
    public synchronized ArrayList<VideoBean> loadVideoCache() {

        // Mirrors loadPictureCache for media_video.dat. An unreadable file is deleted, and entries
        // are kept only while their target or hidden target exists.
        ArrayList<VideoBean> resultList = new ArrayList<>();

        File file = new File(this.videoDir, "media_video.dat");
        if (file.exists()) {

            ObjectInputStream oi = null;
            try {
                oi = new ObjectInputStream(new FileInputStream(file));
                ArrayList<VideoBean> gcLister = (ArrayList<VideoBean>) oi.readObject();
                resultList.addAll(gcLister);
            } catch (Exception e) {
                FileUtils.deleteFile(file);
                e.printStackTrace();
            } finally {
                if (oi != null) {
                    try {
                        oi.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        ArrayList<VideoBean> resultListCopy = new ArrayList<>();
        resultListCopy.addAll(resultList);
        for (VideoBean video : resultListCopy) {
            if (video.getTarget().exists() || video.getHiddenTarget().exists()) {
                continue;
            }
            resultList.remove(video);
        }
        return resultList;
    }

    /**
     * Replaces media_video.dat with the whole given list.
     */
    public synchronized void saveVideoCache(ArrayList<VideoBean> resultList) throws IOException {
        File file = new File(this.videoDir, "media_video.dat");

        ObjectOutputStream oo = new ObjectOutputStream(new FileOutputStream(file));
        oo.writeObject(resultList);
        oo.close();
    }

    /**
     * Deletes every image row whose DATA equals the absolute path, then broadcasts a scan for that
     * path. The file itself is not touched.
     */
    public synchronized void removePicture(File file) {
        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            return;
        }
        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        cr.delete(uri,
                MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}
        );
        broadcastScan(file);
    }

    /**
     * Inserts an image row only for an existing file that has no row yet, so two calls for the
     * same path leave one row.
     */
    public synchronized void addPicture(File destFile, String title, String displayName, String mimeType, long size) {
        if (!destFile.exists()) {
            return;
        }
        if (hasPicture(destFile.getAbsolutePath())) {
            return;
        }

        // Orientation is read from the file rather than passed in by the caller.
        int orientation = ImageUtils.getOrientation(destFile.getAbsolutePath());

        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.ImageColumns.DATA, destFile.getAbsolutePath());
        cv.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);

        cv.put(MediaStore.Images.ImageColumns.TITLE, title);
        cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        cv.put(MediaStore.Images.ImageColumns.SIZE, size);
        // Only the columns put above are set; DATE_MODIFIED is not among them.
        cr.insert(uri, cv);
        broadcastScan(destFile);
    }

    /**
     * Video counterpart of removePicture: it deletes rows by exact DATA path and then broadcasts a
     * scan.
     */
    public synchronized void removeVideo(File file) {

        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            return;
        }

        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        cr.delete(uri,
                MediaStore.Video.VideoColumns.DATA + "=?", new String[]{file.getAbsolutePath()}
        );
        broadcastScan(file);
    }

    /**
     * Guarded like addPicture by file existence and hasVideo. The duration comes from the caller,
     * and no orientation is stored.
     */
    public synchronized void addVideo(File destFile, long length, String title, String album, String artist, String displayName, String mimeType, long size) {

        if (!destFile.exists()) {
            return;
        }
        if (hasVideo(destFile.getAbsolutePath())) {
            return;
        }


        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Video.VideoColumns.DATA, destFile.getAbsolutePath());
        cv.put(MediaStore.Video.VideoColumns.DURATION, length);


        cv.put(MediaStore.Video.VideoColumns.TITLE, title);
        cv.put(MediaStore.Video.VideoColumns.ALBUM, album);
        cv.put(MediaStore.Video.VideoColumns.ARTIST, artist);
        cv.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, displayName);
        cv.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        cv.put(MediaStore.Video.VideoColumns.SIZE, size);

        cr.insert(uri, cv);
        broadcastScan(destFile);
    }

    /**
     * Sends the media-scanner scan intent with a file URI, after the direct ContentResolver change
     * has been made.
     */
    void broadcastScan(File file) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        this.context.sendBroadcast(intent);
    }

    /**
     * Not synchronized. Returns true when at least one image row has exactly this DATA path, and
     * false when there is none or the query gives no cursor; finally closes the cursor on both
     * returns.
     */
    public boolean hasPicture(String path) {

        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = cr.query(uri, null, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Video counterpart of hasPicture, with the same null-cursor and closing behaviour.
     */
    public boolean hasVideo(String path) {

        ContentResolver cr = this.context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = cr.query(uri, null, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * vaultPictures is the caller's list and is changed in place; beans whose source is missing
     * are skipped.
     */
    public synchronized void exportPictures(ArrayList<PictureBean> list, ArrayList<PictureBean> vaultPictures) {
        for (PictureBean bean : list) {

            if (!bean.getSource().exists()) {
                continue;
            }

            // Checked before each file, and break ends the whole batch. For example, with 10 beans
            // and free space falling under 10 MB after the third, beans four to ten are neither
            // moved nor added.
            if (FileUtils.getAvailableStorageMb() < 10) {
                Toast.makeText(this.context, this.context.getString(R.string.no_space), Toast.LENGTH_SHORT).show();
                break;
            }

            // copyFile is tried only when moveFile reports false.
            boolean moved = FileUtils.moveFile(bean.getSource(), bean.getTarget());
            boolean copied = false;
            if (!moved) {
                copied = FileUtils.copyFile(bean.getSource(), bean.getTarget());
            }

            // Only a successful transfer of a bean not yet in vaultPictures adds it and switches its
            // MediaStore entry from source to target path.
            if ((moved || copied) && !vaultPictures.contains(bean)) /*check that it wasn't already added*/ {
                vaultPictures.add(bean);
                applyPictureOp(bean, 0);
            }

            // A failed move and copy is only reported; the bean is not added to vaultPictures.
            if (!moved && !copied) {
                // getInstance is called with the context before the static recordNonFatal; its
                // return value is not used.
                CrashReporter.getInstance(this.context);
                CrashReporter.recordNonFatal("export in vault media error");
            }
        }
    }

    /**
     * Brings vault files back to their source path, but only when the source is missing. A bean
     * not in vaultPictures is still moved back, yet its MediaStore entry is left unchanged.
     */
    public void importPictures(ArrayList<PictureBean> list, ArrayList<PictureBean> vaultPictures) {
        // Runs without holding this object's lock, unlike exportPictures; only applyPictureOp and
        // the calls it makes take the lock.
        for (PictureBean bean : list) {
            //if the source exists, then there is no need to import the photo
            if (bean.getSource().exists()) {
                continue;
            }
                /*move it, else copy*/
            boolean moved = FileUtils.moveFile(bean.getTarget(), bean.getSource());
            // The direction is reversed from export: the vault target is the origin and the source
            // path is the destination.
            boolean copied = false;
            if (!moved) {
                copied = FileUtils.copyFile(bean.getTarget(), bean.getSource());
            }

            if ((moved || copied) && vaultPictures.contains(bean)) /*check that it's already added, otherwise, dont apply the operation*/ {
                vaultPictures.remove(bean);
                // Code 1 removes the target row and inserts a row at the restored source path.
                applyPictureOp(bean, 1);
            }
        }
    }

    /**
     * Files on disk are not touched here; only the MediaStore rows for both paths and vaultPictures
     * membership change.
     */
    public void deletePictures(ArrayList<PictureBean> list, ArrayList<PictureBean> vaultPictures) {
        for (PictureBean bean : list) {
            // Code 2 removes the target row and then the source row, whether or not the bean is in
            // vaultPictures.
            applyPictureOp(bean, 2);
            /*remove the media files taken to be deleted, from the user picture collection*/
            if (vaultPictures.contains(bean)) {
                // remove drops only the first element equal to bean, so any duplicates remain in
                // vaultPictures.
                vaultPictures.remove(bean);
            }
        }
    }

    /**
     * Same flow as exportPictures: move or else copy, stop the whole batch below 10 MB free, and
     * update MediaStore only for beans newly added to vaultVideos.
     */
    public synchronized void exportVideos(ArrayList<VideoBean> list, ArrayList<VideoBean> vaultVideos) {
        for (VideoBean bean : list) {

            if (!bean.getSource().exists()) {
                continue;
            }

            if (FileUtils.getAvailableStorageMb() < 10) {
                Toast.makeText(this.context, this.context.getString(R.string.no_space), Toast.LENGTH_SHORT).show();
                break;
            }

            boolean moved = FileUtils.moveFile(bean.getSource(), bean.getTarget());
            boolean copied = false;
            if (!moved) {
                copied = FileUtils.copyFile(bean.getSource(), bean.getTarget());
            }

            if ((moved || copied) && !vaultVideos.contains(bean)) /*check that it wasn't already added*/ {
                vaultVideos.add(bean);
                // Video operations use codes 3, 4 and 5; a picture code passed to applyVideoOp
                // would do nothing.
                applyVideoOp(bean, 3);
            }

            if (!moved && !copied) {
                CrashReporter.getInstance(this.context);
                CrashReporter.recordNonFatal("export in vault media error");
            }
        }
    }

    /**
     * Same as importPictures: restores only missing sources, and updates MediaStore only for beans
     * found in vaultVideos.
     */
    public void importVideos(ArrayList<VideoBean> list, ArrayList<VideoBean> vaultVideos) {
        for (VideoBean bean : list) {
            //if the source exists, then there is no need to import the video
            if (bean.getSource().exists()) {
                continue;
            }
                /*move it, else copy*/
            boolean moved = FileUtils.moveFile(bean.getTarget(), bean.getSource());
            boolean copied = false;
            if (!moved) {
                copied = FileUtils.copyFile(bean.getTarget(), bean.getSource());
            }

            if ((moved || copied) && vaultVideos.contains(bean)) /*check that it's already added, otherwise, dont apply the operation*/ {
                vaultVideos.remove(bean);
                // Code 4 removes the target row and inserts a row at the restored source path.
                applyVideoOp(bean, 4);
            }
        }
    }

    /**
     * As with pictures, only MediaStore rows and vaultVideos change; no file is deleted here.
     */
    public void deleteVideos(ArrayList<VideoBean> list, ArrayList<VideoBean> vaultVideos) {
        for (VideoBean bean : list) {
            // Code 5 removes the target row and then the source row, whether or not the bean is in
            // vaultVideos.
            applyVideoOp(bean, 5);
            /*remove the media files taken to be deleted, from the user video collection*/
            if (vaultVideos.contains(bean)) {
                vaultVideos.remove(bean);
            }
        }
    }

    /**
     * Dispatches on a code: 0 moves the MediaStore row from source to target, 1 moves it back, and
     * 2 removes both; any other value does nothing. The nested synchronized calls re-enter the
     * monitor this thread already holds, which Java allows.
     */
    private synchronized void applyPictureOp(PictureBean pic, int state) {
        if (state == 0) {
            /*export*/
            removePicture(pic.getSource());
            // addPicture skips the insert when the target is missing or already indexed, so the
            // source row can be removed without a replacement being added.
            addPicture(pic.getTarget(), pic.getTitle(), pic.getDisplayName(), pic.getMimeType(), pic.getSize());
        } else if (state == 1) {
            /*import*/
            removePicture(pic.getTarget());
            addPicture(pic.getSource(), pic.getTitle(), pic.getDisplayName(), pic.getMimeType(), pic.getSize());
        } else if (state == 2) {
            /*delete*/
            removePicture(pic.getTarget());
            removePicture(pic.getSource());
        }
    }

    /**
     * Same dispatch for videos with codes 3, 4 and 5; the picture codes 0 to 2 do nothing here.
     */
    private synchronized void applyVideoOp(VideoBean pic, int state) {
        if (state == 3) {
            /*export*/
            removeVideo(pic.getSource());
            // The bean's stored duration, title, album, artist, name, type and size are inserted
            // again under the target path.
            addVideo(pic.getTarget(), pic.getDuration(), pic.getTitle(), pic.getAlbum(), pic.getArtist(), pic.getDisplayName(), pic.getMimeType(), pic.getSize());
        } else if (state == 4) {
            /*import*/
            removeVideo(pic.getTarget());
            addVideo(pic.getSource(), pic.getDuration(), pic.getTitle(), pic.getAlbum(), pic.getArtist(), pic.getDisplayName(), pic.getMimeType(), pic.getSize());
        } else if (state == 5) {
            /*delete*/
            removeVideo(pic.getTarget());
            removeVideo(pic.getSource());
        }
    }
}
