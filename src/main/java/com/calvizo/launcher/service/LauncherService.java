/*
 * Managed service whose bound binder is a LauncherRemoteService. initialize creates the binder
 * from the service manager and dispose drops it. isInitialized reports whether the binder exists,
 * and onBind hands it to clients.
 */
package com.calvizo.launcher.service;

import android.content.Intent;
import android.os.IBinder;

import com.calvizo.framework.service.ManagedService;
import com.calvizo.launcher.util.LogUtils;

public class LauncherService extends ManagedService {

    private LauncherRemoteService remoteService;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debugWithTag(tag, "onBind");
        // This returns null before initialize or after dispose, in which case the client receives
        // no binder.
        return remoteService;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debugWithTag(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void initialize() {
        remoteService = new LauncherRemoteService(getServiceManager());
    }

    @Override
    public void dispose() {
        remoteService = null;
    }

    @Override
    public boolean isInitialized() {
        // Tied to the binder field, so after dispose the service reports itself as uninitialized
        // again.
        return remoteService != null;
    }

}
