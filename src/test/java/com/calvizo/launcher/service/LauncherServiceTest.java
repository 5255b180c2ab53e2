/*
 * One test starts the home LauncherActivity so the launcher creates its spaces, then binds
 * LauncherService as an outside client would and compares its answers with UserManager2. The order
 * of steps matters: advance the clock, set up the activity with a HOME intent, drain the
 * application's runnable-queue looper and then the main looper, and only then read the user
 * manager. The binder from onBind is registered with the shadow application for the bind intent,
 * so bindService hands it to the connection once the main looper idles. Last, a raw transaction
 * checks how an answer and a missing answer look as parcels.
 */
package com.calvizo.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

/**
 * LauncherService bound as the vault and the message box bind it, once the launcher made its
 * spaces.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceTest {

    // Bound with its action, it answers the current space, all spaces and a space by id.
    @Test
    public void boundWithItsActionItAnswersTheSpaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Past the first two minutes after boot, when the lock screen would come up over the home screen.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // Work posted to the application's runnable queue runs on that queue's own looper; idling
        // it and then the main looper lets the spaces exist before they are compared.
        shadowOf(((BaseApplication) app).getRunnableQueue().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        UserManager2 users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);

        // Action, category and package together must resolve to LauncherService through its
        // manifest filter, as checked next.
        Intent bind = new Intent("com.calvizo.launcher.action.LAUNCHER_SERVICE")
                .addCategory("com.calvizo.launcher.category.APP_LAUNCHER").setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(bind, 0);
        assertEquals(LauncherService.class.getName(), resolved.serviceInfo.name);
        ServiceController<LauncherService> service = Robolectric.buildService(LauncherService.class, bind).create();
        final IBinder binder = service.get().onBind(bind);
        // Without this mapping bindService would not connect; the shadow delivers this binder for
        // this exact intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LauncherService.class), binder);
        // A one-element array lets the anonymous connection store the proxy where the test can
        // read it.
        final ILauncherRemoteService[] remote = new ILauncherRemoteService[1];
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                remote[0] = ILauncherRemoteService.Stub.asInterface(b);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so remote[0] stays null until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        UserInfo current = users.getCurrentUser();
        assertEquals(current.id, remote[0].getCurrentUser().id);
        List<UserInfo> all = remote[0].getAllUsers();
        // Only the number of spaces is compared, not their contents or order.
        assertEquals(users.getUsers().size(), all.size());
        UserInfo guest = users.getUserByRole(0);
        assertEquals(guest.name, remote[0].queryUserById(guest.id).name);

        // Across the binder a space goes as a parcel, and no space as a 0.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the interface descriptor, or the stub refuses the transaction.
        data.writeInterfaceToken("com.calvizo.launcher.service.ILauncherRemoteService");
        data.writeLong(guest.id);
        // Transaction code 3 carries a long id; the reply is an exception header, then an int
        // marker, then a UserInfo parcel when the marker is 1.
        binder.transact(3, data, reply, 0);
        // Consumes the exception header and throws if the service threw, so the reads below start
        // at the marker.
        reply.readException();
        assertEquals(1, reply.readInt());
        assertEquals(guest.id, UserInfo.CREATOR.createFromParcel(reply).id);
        data.recycle();
        reply.recycle();
        data = Parcel.obtain();
        reply = Parcel.obtain();
        data.writeInterfaceToken("com.calvizo.launcher.service.ILauncherRemoteService");
        // No space has id -42, so the reply carries marker 0 with nothing after it, and the proxy
        // call below returns null.
        data.writeLong(-42L);
        binder.transact(3, data, reply, 0);
        reply.readException();
        assertEquals(0, reply.readInt());
        assertNull(remote[0].queryUserById(-42L));

        // The service is destroyed first, then the activity is taken down through pause, stop and
        // destroy.
        service.destroy();
        launcher.pause().stop().destroy();
    }
}
