package com.calvizo.launcher.service.recents;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.poll.PeriodicPoller;
import com.calvizo.framework.user.UserManager2;

import java.util.HashSet;

/**
 * The service behind action LAUNCHER_OVERLAY_SERVICE: it shows the overlays over other apps in
 * windows of its own. The "action" extra is 1 to start the overlay of the "type" extra for the
 * package in "data", 2 to hide the overlay of the type, 3 to hide them all. Type 1 is the
 * recent-apps overlay; other types have no overlay here.
 */
public class OverlayHost extends Service {

    private static final String TAG = "OverlayHost";

    /**
     * The blurred screen behind a full-screen overlay, set by the launcher before it starts one.
     */
    public static Bitmap background;

    private static final HashSet<Integer> showing = new HashSet<Integer>();

    private final SparseArray<OverlayContract> overlays = new SparseArray<OverlayContract>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isShowing(int type) {
        synchronized (showing) {
            return showing.contains(type);
        }
    }

    private static void setShowing(int type, boolean shown) {
        synchronized (showing) {
            if (shown) {
                showing.add(type);
            } else {
                showing.remove(type);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        int type = intent.getIntExtra("type", 0);
        switch (intent.getIntExtra("action", 0)) {
            case 1:
                startOverlay(type, intent.getStringExtra("data"));
                break;
            case 2:
                requestHide(type);
                break;
            case 3:
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    requestHide(overlays.keyAt(i));
                }
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void startOverlay(int type, String packageName) {
        OverlayContract overlay = overlays.get(type);
        if (overlay == null) {
            if (type != 1) {
                Log.w(TAG, "no overlay of type " + type);
                return;
            }
            overlay = new RecentAppsOverlay(this);
            overlays.put(type, overlay);
        }
        if (overlay.isVisible()) {
            return;
        }
        overlay.start(packageName);
        View view = overlay.getView();
        getWindowManager().addView(view, overlay.getLayoutParams());
        overlay.show();
        setShowing(type, true);
    }

    /**
     * Hides the overlay of the type and takes its window away.
     */
    public void requestHide(int type) {
        OverlayContract overlay = overlays.get(type);
        setShowing(type, false);
        if (overlay == null || !overlay.isVisible()) {
            return;
        }
        // overlay.hide() is the overlay's own request to come here, so it is not called back.
        View view = overlay.getView();
        if (view != null && view.getParent() != null) {
            getWindowManager().removeView(view);
        }
        overlay.reset();
        overlay.releaseView();
    }

    @Override
    public void onDestroy() {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            requestHide(overlays.keyAt(i));
        }
        overlays.clear();
        super.onDestroy();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    public UserManager2 getUserManager() {
        return (UserManager2) ((BaseApplication) getApplication()).getServiceManager().getService(2);
    }

    public AppDataSource getAppDataSource() {
        return (AppDataSource) ((BaseApplication) getApplication()).getServiceManager().getService(3);
    }

    public PeriodicPoller getPoller() {
        return PeriodicPoller.getInstance(this);
    }

    public void runInBackground(Runnable runnable) {
        ((BaseApplication) getApplication()).getRunnableQueue().post(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
