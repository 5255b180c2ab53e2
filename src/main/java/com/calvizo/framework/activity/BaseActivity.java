package com.calvizo.framework.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.calvizo.framework.ads.NativeAdManager;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.media.MediaManager;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.listener.PermissionRequest;

import java.util.List;

/**
 * Base of the app's activities: background and UI-thread posting through the application, and
 * runtime permission requests whose outcome comes back through onPermissionsGranted and
 * onPermissionsDenied.
 */
public abstract class BaseActivity extends FragmentActivity implements PermissionHelper.PermissionCallback {

    /**
     * Runs the runnable on the application's background thread; views are touched from there only
     * through runOnUiThread.
     */
    public void postRunnable(Runnable runnable) {
        ((BaseApplication) getApplication()).getRunnableQueue().post(runnable);
    }

    /**
     * Runs the runnable later on the UI thread.
     */
    public void post(Runnable runnable) {
        ((BaseApplication) getApplication()).execute(runnable);
    }

    public Context asContext() {
        return this;
    }

    private MediaManager mediaManager;

    /**
     * The vault storage of this activity, made and initialized on first use.
     */
    public MediaManager getDataManager() {
        if (mediaManager == null) {
            mediaManager = new MediaManager(getApplicationContext());
            mediaManager.initialize();
        }
        return mediaManager;
    }

    @Override
    protected void onDestroy() {
        if (mediaManager != null) {
            mediaManager.dispose();
        }
        super.onDestroy();
    }

    private NativeAdManager ads;

    /**
     * The activity's native ad loader, made on first use.
     */
    public NativeAdManager getAds() {
        if (ads == null) {
            ads = new NativeAdManager();
        }
        return ads;
    }

    /**
     * Checks the request's permissions in the background and asks for the missing ones.
     */
    public void requestPermission(PermissionRequest request) {
        ((BaseApplication) getApplication()).postTask(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
