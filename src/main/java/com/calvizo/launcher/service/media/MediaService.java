package com.calvizo.launcher.service.media;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.calvizo.framework.media.MediaManager;
import com.calvizo.framework.lifecycle.BaseApplication;

/**
 * The service behind action LAUNCHER_MEDIA_SERVICE. With the extra action "notify_media_store"
 * it brings the vault's pictures and videos in line with the space in "user_id", on the
 * application's background thread, and stops when no request is left.
 */
public class MediaService extends Service {

    private MediaManager mediaManager;
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaManager = new MediaManager(this);
        mediaManager.initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null || !"notify_media_store".equals(extras.getString("action"))) {
            stopSelfIfIdle(startId);
            return START_NOT_STICKY;
        }
        final long userId = extras.getLong("user_id");
        synchronized (this) {
            pending++;
        }
        ((BaseApplication) getApplication()).getRunnableQueue().post(new Runnable() {
            @Override
            public void run() {
                mediaManager.syncUser(userId);
                synchronized (MediaService.this) {
                    pending--;
                }
                stopSelfIfIdle(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private synchronized void stopSelfIfIdle(int startId) {
        if (pending == 0) {
            stopSelf(startId);
        }
    }

    @Override
    public void onDestroy() {
        mediaManager.dispose();
        super.onDestroy();
    }
}
