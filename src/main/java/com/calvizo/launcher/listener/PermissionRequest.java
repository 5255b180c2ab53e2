package com.calvizo.launcher.listener;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.calvizo.framework.lifecycle.TaskStateHandler;

/**
 * Asks for the permissions that are not granted yet. The check runs on the background thread; the
 * request is posted to the activity's UI thread, and its result comes back through the activity's
 * onRequestPermissionsResult with this request code.
 */
public class PermissionRequest implements TaskStateHandler {

    private final Activity activity;
    /**
     * Why the permissions are needed, or null. Kept for the callers that explain the request.
     */
    public final String rationale;
    public final int requestCode;
    public final String[] permissions;

    public PermissionRequest(Activity activity, String rationale, int requestCode,
                             String[] permissions) {
        this.activity = activity;
        this.rationale = rationale;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    @Override
    public void prepare() {
    }

    /**
     * 0 when every permission is granted, 1 when one is missing.
     */
    @Override
    public int getState() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void complete(int state) {
        if (state == 0) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
    }
}
