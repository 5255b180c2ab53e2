/*
 * Helpers for a hidden vault of photos and videos and for plain file operations. The vault
 * directories go under a dot-prefixed public directory when external storage counts as available,
 * and otherwise under the app's private files directory. They are created on demand. copyFile
 * copies in 4 KB chunks and compares sizes via getFileSize, then deletes either the source or the
 * copy, so on success it acts as a move. moveFile relies on a single rename, and the remaining
 * helpers report storage state and free space.
 */
package com.calvizo.launcher.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作封装
 */

public class FileUtils {

    /**
     * 图片隐藏时，存储目的地址
     */
    public static File getPhotoVaultDir(Context cotnext) {
        // A leading slash in the child name still resolves under the parent, since new
        // File(parent, child) joins the two paths.
        File file = isExternalStorageAvailable() ? ensureDirectory(Environment.getExternalStoragePublicDirectory(".BlaBlaPrivacy"), "/Vault/photo") :
                ensureDirectory(cotnext.getFilesDir(), "/Vault/photo");
        return file;
    }

    /**
     * 视频隐藏时，存储的目的地址
     */
    public static File getVideoVaultDir(Context cotnext) {
        File file = isExternalStorageAvailable() ? ensureDirectory(Environment.getExternalStoragePublicDirectory(".BlaBlaPrivacy"), "/Vault/video") :
                ensureDirectory(cotnext.getFilesDir(), "/Vault/video");
        return file;
    }

    // 确保目录
    public static File ensureDirectory(File baseDir, String dirName) {
        File dir = new File(baseDir, dirName);
        if (!dir.exists() || !dir.isFile()) {
            dir.mkdirs();
        }
        return dir;
    }


    // 删除文件
    public static boolean deleteFile(File file) {
        boolean result = false;
        // Returns false for a missing file. If delete fails, the file is scheduled for removal
        // when the JVM exits, but false is still returned.
        if (file.exists()) {
            result = file.delete();

            if (!result) {
                file.deleteOnExit();
            }
        }
        return result;
    }


    /**
     * 判断外存卡是否可用
     */
    public static boolean isExternalStorageAvailable() {
        boolean state;
        try {
            // Only the read-only and unmounted states count as unavailable, and any exception
            // while reading the state also gives false.
            boolean ro = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
            boolean om = Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED);
            boolean ex = ro || om;

            state = !ex;
        } catch (Exception e) {
            state = false;

        }
        return state;
    }


    public static boolean copyFile(File srcfile, File destfile) {
        boolean tag = false;

        // Returns false with nothing changed if the source is missing, is a directory, or is
        // unreadable.
        if (srcfile.exists() && srcfile.isFile() && srcfile.canRead()) {

            if (!destfile.getParentFile().exists()) {
                destfile.getParentFile().mkdirs();
            }

            //如果存在要删除
            if (destfile.exists()) {
                boolean deleted = destfile.delete();
                LogUtils.debugWithTag("FileUtils", "copy delete:" + deleted);
                // A destination that cannot be deleted ends the copy at once, leaving the source
                // untouched.
                if (!deleted) {
                    return tag;
                }
            }

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {

                fis = new FileInputStream(srcfile);
                fos = new FileOutputStream(destfile);
                int len;
                byte[] buf = new byte[1024 * 4];
                // Copies until read returns -1 at end of file, writing only the len bytes actually
                // read each time.
                while ((len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }

                // The streams are closed before the size check so that all bytes are written out.
                // The finally block closes them again, which has no effect on an already closed
                // file stream.
                fis.close();
                fos.close();
                if (destfile.exists() && getFileSize(destfile) == getFileSize(srcfile)) {
                    tag = true;
                    // On success the source is deleted, so the copy replaces it. On a size
                    // mismatch the copy is deleted and the source kept.
                    deleteFile(srcfile);
                } else {
                    tag = false;
                    deleteFile(destfile);
                    LogUtils.debugWithTag("FileUtils", "拷贝文件失败，删除目标文件");
                }

            } catch (FileNotFoundException e) {
                // Exceptions are only logged, and the method then returns false.
                LogUtils.debugWithTag("FileUtils", "拷贝文件，文件没找到异常");
            } catch (IOException e) {
                LogUtils.debugWithTag("FileUtils", "拷贝文件，IO异常");
            } finally {
                try { if (fis != null) fis.close(); } catch (IOException ignored) { }
                try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            }
        }


        return tag;
    }


    /**
     * 获取指定文件大小
     */
    public static long getFileSize(File file) {
        FileInputStream fis;
        long size = 0;
        try {

            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } else {
                file.createNewFile();

            }
        } catch (Exception e) {
            LogUtils.errorWithTag("获取文件大小", "文件不存在!");
        }
        return size;
    }


    /**
     * 移动文件
     */
    public static boolean moveFile(File srcfile, File destfile) {
        boolean tag = false;

        if (!destfile.getParentFile().exists()) {
            destfile.getParentFile().mkdirs();
        }

        // The result is exactly what renameTo reports; nothing is copied here.
        tag = srcfile.renameTo(destfile);
        return tag;
    }


    /**
     * 获取存储器可用空间 单位MB
     */
    public static long getAvailableStorageMb() {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 每个block的大小，单位：byte
        long sSize = statfs.getBlockSize();
        // 所在区的可用的大小单位：byte
        long rSize = statfs.getAvailableBlocks() * sSize;

        return rSize / 1024 / 1024;
    }

    /**
     * 获取DCIM路径
     */
    public static File getDcimDirectory() {
        // The shared public DCIM directory; it is not created here.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

}
