package com.calvizo.launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads thumbnails of picture and video files into image views on a few worker threads. The queue
 * order decides which waiting request runs next: FIFO the oldest, LIFO the newest (the rows the
 * user scrolled to last).
 */
public class PriorityThreadPool {

    public enum QueueOrder {
        FIFO, LIFO
    }

    // Thumbnails are decoded to about this many pixels on their longer side.
    private static final int THUMBNAIL_SIZE = 256;

    private final ThreadPoolExecutor executor;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PriorityThreadPool(int threadCount, final QueueOrder order) {
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return order == QueueOrder.LIFO ? offerFirst(runnable) : offerLast(runnable);
            }
        };
        executor = new ThreadPoolExecutor(threadCount, threadCount, 30, TimeUnit.SECONDS, queue);
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Shows the placeholder at once, then the thumbnail of the file once it is decoded, unless the
     * view has been given another path meanwhile (recycled rows).
     */
    public void displayImage(final ImageView view, final String path, Drawable placeholder,
                             final boolean isVideo) {
        view.setImageDrawable(placeholder);
        view.setTag(path);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(view.getTag())) {
                    return;
                }
                final Bitmap bitmap = isVideo
                        ? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
                        : decodeThumbnail(path);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
