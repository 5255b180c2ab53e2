/*
 * Serves the user-lookup Binder interface in the launcher process by passing each call to a
 * UserManager2 taken from the ServiceManager. Both managers are resolved once in the constructor,
 * so the binder methods do not go back to the ServiceManager after construction.
 */
package com.calvizo.launcher.service;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.UserInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class LauncherRemoteService extends ILauncherRemoteService.Stub {

    private static final String TAG = LauncherRemoteService.class.getSimpleName();

    /**
     * Held weakly; getAccountManager and getAppManager dereference it without a null check, so
     * they must only run while the ServiceManager is still reachable.
     */
    private final WeakReference<ServiceManager> mContext;

    private final UserManager2 mAccountManager;
    private final AppDataSource mAppManager;

    public LauncherRemoteService(ServiceManager context) {
        mContext = new WeakReference<>(context);
        mAccountManager = getAccountManager();
        mAppManager = getAppManager();
    }

    @Override
    public UserInfo getCurrentUser() {
        // Any null that the manager returns is sent back to the client as flag 0 by
        // Stub.onTransact.
        return mAccountManager.getCurrentUser();
    }

    @Override
    public List<UserInfo> getAllUsers() {
        return mAccountManager.getUsers();
    }

    @Override
    public UserInfo queryUserById(long id) {
        return mAccountManager.getUserById(id);
    }

    public UserManager2 getAccountManager() {
        // Slot 2 is cast to UserManager2; any other type registered there would throw
        // ClassCastException during construction.
        return (UserManager2) mContext.get().getService(2);
    }

    public AppDataSource getAppManager() {
        // Slot 3 is cast to AppDataSource in the same way.
        return (AppDataSource) mContext.get().getService(3);
    }

}
