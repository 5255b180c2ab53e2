/*
 * Drives MessageBoxActivity under Robolectric against the real message and launcher content
 * providers, seeding rows through the content resolver and checking them through the message
 * manager. Each test opens the activity, turns its pager to page 0 (the records) or page 1 (the
 * notifications), lays that page's list out by hand, then checks rows, the empty view, the toolbar
 * title or menu actions. Work done in the background is awaited by polling: waitUntil advances the
 * main looper's clock in 100 ms steps until a condition holds. setUp must run first, because it
 * registers both providers and binds the default launcher service, which some tests rebind before
 * opening the activity.
 */
package com.calvizo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.framework.notification.Message2;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.MessageContract;
import com.calvizo.launcher.provider.MessageProvider;
import com.calvizo.launcher.provider.ProviderAuthority;
import com.calvizo.launcher.service.ILauncherRemoteService;
import com.calvizo.launcher.service.LauncherRemoteService;
import com.calvizo.launcher.service.LauncherService;
import com.calvizo.launcher.service.NotificationMonitorService;
import com.calvizo.launcher.ui.message.AppMessageView;
import com.calvizo.launcher.ui.message.NotificationFragment;
import com.calvizo.launcher.ui.message.touch.ItemTouchAdapter;
import com.calvizo.launcher.ui.message.touch.ItemTouchCallback;
import com.calvizo.launcher.ui.privacy.PrivacyScanTest;
import com.calvizo.launcher.widget.GuideTipsPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The message box as MessageBoxActivity shows it: its two pages, its menu and its back key, over
 * the message store of service 10.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxActivityTest {

    /**
     * Application under test; it is cast to BaseApplication in setUp to reach its service manager.
     */
    private Application app;
    /**
     * The application's service manager, looked up by integer key: 10 gives the message manager
     * and 2 gives the UserManager2 the tests add and switch users with.
     */
    private ServiceManager services;
    /**
     * Used to count stored messages by user, type and flag, independently of what the screen
     * shows; a user of -1L is passed when the user should not matter.
     */
    private AsyncMessageManager messages;

    @Before
    public void setUp() {
        // Each test gets a fresh application from the runner, so providers and bindings are set up
        // again every time.
        app = RuntimeEnvironment.getApplication();
        // Both providers must be registered under their authorities before anything queries them,
        // or resolver calls such as the inserts below have no provider to reach.
        Robolectric.setupContentProvider(MessageProvider.class, ProviderAuthority.MESSAGE_AUTHORITY);
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        services = ((BaseApplication) app).getServiceManager();
        messages = (AsyncMessageManager) services.getService(10);
        // Binds the real remote service by default; the record page needs it to name the spaces,
        // and without a binding its rows could not resolve user names.
        bindLauncherService();
    }

    /** The record page binds the launcher service for the spaces' names. */
    private void bindLauncherService() {
        // Wraps the application's own service manager, so space names come from the same users the
        // tests add.
        bindLauncherService(new LauncherRemoteService(services));
    }

    private void bindLauncherService(IBinder service) {
        // Action, category and package together must match the intent the app binds with, or the
        // shadow will not hand back the binder below.
        Intent bind = new Intent("com.calvizo.launcher.action.LAUNCHER_SERVICE")
                .addCategory("com.calvizo.launcher.category.APP_LAUNCHER")
                .setPackage(app.getPackageName());
        // Makes bindService with a matching intent connect straight to the given binder under the
        // LauncherService component; a later call replaces an earlier one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, LauncherService.class), service);
    }

    /** Runs the main looper (and so the 500 ms row inserts) until the condition holds. */
    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds, about 100 virtual seconds of looper time, before giving up.
        for (int i = 0; i < 1000; i++) {
            // Advances the looper clock, so delayed posts such as the 500 ms row inserts run.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // A short real sleep gives threads other than the main one time to finish between
            // checks.
            Thread.sleep(10);
        }
        // Fails the test with a plain message once every round has passed without the condition
        // holding.
        throw new AssertionError("timed out");
    }

    private MessageBoxActivity open() {
        // setup() runs the activity through create, start, resume and visible, so its fragments
        // and menu exist when the test resumes.
        return Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
    }

    private View page(MessageBoxActivity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.layout_container_pager);
        // Switching with smooth scroll off and then idling lets the pager create and attach the
        // page's fragment at once.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the fragment manager listing the pager's fragments in tab order, so index 0 is
        // the record page and 1 the notification page.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    private RecyclerView list(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.content_list);
        // Measures and lays out the list by hand at 480 by 2000 pixels so its adapter rows become
        // child views; getChildAt reads those children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private String text(RecyclerView list, int row, int id) {
        // The row is a child index in the laid-out list, so it matches adapter position only while
        // every row fits on the 2000-pixel page.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void insert(int type, int flag, long time, long userId, String title, String content) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("type", type);
        values.put("flag", flag);
        values.put("op_time", time);
        values.put("userId", userId);
        // The package is always the app's own, which is why record and notification rows show the
        // app's own name as their label.
        values.put("pkg", app.getPackageName());
        // Goes through the resolver to the registered MessageProvider, so the activity sees these
        // rows just as it sees rows the app itself writes.
        app.getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    private Callable<Boolean> rows(final View page, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) page.findViewById(R.id.content_list);
                // Reads the adapter's count, not laid-out children, so no layout pass is needed
                // while polling.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    private Callable<Boolean> titleIs(final MessageBoxActivity activity, final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns a missing title into "null", so the check simply stays
                // false until a title is set.
                return title.equals(String.valueOf(activity.getToolbar().getTitle()));
            }
        };
    }

    private void grantNotificationAccess(boolean granted) {
        // Writes the secure setting that lists enabled notification listeners; false stores null,
        // so no listener component is named.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(app, NotificationMonitorService.class).flattenToString() : null);
    }

    @Test
    public void operationRecordsShowSpaceStatusAndTimeAndBecomeRead() throws Exception {
        // A second user, named Anna, gives the records a space name distinct from the default one.
        UserInfo anna = ((UserManager2) services.getService(2)).addUser("Anna", "5678", UserRoles.FRIEND);
        long now = System.currentTimeMillis();
        // 40 days back, so this record takes the month-day time format instead of the hour-minute
        // one.
        long old = now - TimeUnit.DAYS.toMillis(40);
        // Each record is one millisecond-spaced step older than the one before, so the list,
        // newest first, holds them in insert order.
        insert(2, 1 | 64, now, anna.id, null, null);
        insert(2, 4, now - 1000, anna.id, null, null);
        insert(2, 0x200 | 64, now - 2000, anna.id, null, null);
        insert(2, 0x10, old, anna.id, null, null);

        MessageBoxActivity activity = open();
        // The title's count, 4, shows all four records have loaded before rows are read.
        waitUntil(titleIs(activity, "Message box(4)"));
        RecyclerView list = list(page(activity, 0));
        assertEquals(4, list.getChildCount());
        // Expected bottom text per row in insert order: flag 1|64 gives Installed, 4 Uninstalled,
        // 0x200|64 Start blocked and 0x10 Used.
        String[] status = {"Installed", "Uninstalled", "Start blocked", "Used"};
        for (int row = 0; row < 4; row++) {
            assertEquals("Anna", text(list, row, R.id.record_top_text));
            assertEquals(status[row], text(list, row, R.id.record_bottom_text));
            assertEquals(app.getString(R.string.app_name), text(list, row, R.id.record_status));
        }
        // Today's record shows HH:mm, while the 40-day-old one at row 3 shows "MM dd".
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), text(list, 0, R.id.record_time));
        assertEquals(new SimpleDateFormat("MM dd").format(new Date(old)), text(list, 3, R.id.record_time));
        // the unread ones are stored as read once shown
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The two records inserted with flag 64 must, once shown, no longer match that
                // flag.
                return messages.countMessages(-1L, 2, 64) == 0;
            }
        });
        // Both of those same two records must now match flag 128.
        assertEquals(2, messages.countMessages(-1L, 2, 128));
    }

    // The launcher service fails to give the spaces: the records still show, the loading goes.
    @Test
    public void recordsShowWhenTheSpacesCannotBeRead() throws Exception {
        // A single record for user id 1; it still needs a space name the failing service cannot
        // give.
        insert(2, 1, System.currentTimeMillis(), 1L, null, null);
        bindLauncherService(new ILauncherRemoteService.Stub() {
            // Only getAllUsers fails; the other two methods answer with null instead of throwing.
            public List<UserInfo> getAllUsers() throws RemoteException { throw new RemoteException(); }
            public UserInfo getCurrentUser() { return null; }
            public UserInfo queryUserById(long id) { return null; }
        });
        View page = page(open(), 0);
        waitUntil(rows(page, 1));
        // The loading overlay must be hidden even though naming the spaces failed.
        assertEquals(View.GONE, page.findViewById(R.id.overlay_loading_view).getVisibility());
    }

    @Test
    public void recordTheLauncherPostsInAGuestSpaceShowsInTabZero() throws Exception {
        GuideTipsPopup.reset();
        // Installs a test app labelled Alpha, whose record the guest space later produces.
        TestApps.install(app, "com.example.alpha", "Alpha", false, 1L);
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        UserManager2 users = (UserManager2) services.getService(2);
        UserInfo guest = users.getUserByRole(UserRoles.GUEST);
        // Switches to the guest space, so the record that follows is made under the guest's id.
        users.switchUser(guest, true);
        // bounded: the home screen animates without end; the space is bound before it goes on
        HomeStart.settle();
        // the app is changed while the guest space is on; the home screen binds the change
        app.sendBroadcast(new Intent("com.calvizo.launcher.action.APP_CONCEAL")
                .addCategory("com.calvizo.launcher.category.APP_SERVICE")
                .setPackage(app.getPackageName()).putExtra("pkg", "com.example.alpha"));
        HomeStart.settle();
        // Takes the home screen to its end before the message box opens.
        home.pause().stop().destroy();
        GuideTipsPopup.reset();
        // the home screen's end released the services; the launcher service answers afresh
        bindLauncherService();

        MessageBoxActivity activity = open();
        waitUntil(titleIs(activity, "Message box(1)"));
        RecyclerView list = list(page(activity, 0));
        // The row names the guest space and shows the app's label, Alpha, since the record belongs
        // to that package rather than to this app.
        assertEquals(guest.name, text(list, 0, R.id.record_top_text));
        assertEquals("Alpha", text(list, 0, R.id.record_status));
        // The conceal broadcast for the package is recorded as an uninstall.
        assertEquals("Uninstalled", text(list, 0, R.id.record_bottom_text));
    }

    @Test
    public void emptyBoxShowsNoMessagesAndDeleteAllDoesNothing() throws Exception {
        // Access is granted so page 1 does not show its access prompt.
        grantNotificationAccess(true);
        final MessageBoxActivity activity = open();
        final View records = page(activity, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty view becomes visible only once loading finds no rows.
                return records.findViewById(R.id.empty_content_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No messages", ((TextView) records.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, records.findViewById(R.id.overlay_loading_view).getVisibility());
        // With no rows the title carries no count in brackets.
        assertEquals("Message box", String.valueOf(activity.getToolbar().getTitle()));

        // with nothing to delete, no overlay is shown and the title stays
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_delete_all));
        // A full second of looper time lets any delayed work after the menu click run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, records.findViewById(R.id.overlay_loading_view).getVisibility());
        assertEquals("Message box", String.valueOf(activity.getToolbar().getTitle()));
    }

    @Test
    public void postedNotificationIsStoredAndShownInTabOne() throws Exception {
        grantNotificationAccess(true);
        NotificationMonitorService listener =
                Robolectric.buildService(NotificationMonitorService.class).create().get();
        Notification notification = new Notification.Builder(app)
                .setContentTitle("Mail").setContentText("Two new letters").build();
        // A status bar notification posted under the app's own package and user, with id 1 and the
        // current time.
        listener.onNotificationPosted(new StatusBarNotification(app.getPackageName(),
                app.getPackageName(), 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        UserInfo current = ((UserManager2) services.getService(2)).getCurrentUser();
        // The listener stores the notification synchronously under the current user with type 1
        // and flag 64.
        assertEquals(1, messages.countMessages(current.id, 1, 64));

        MessageBoxActivity activity = open();
        View notes = page(activity, 1);
        waitUntil(titleIs(activity, "Message box(1)"));
        RecyclerView list = list(notes);
        assertEquals(1, list.getChildCount());
        // The title row shows the posting app's name, not the notification's own title "Mail"; the
        // summary shows its text.
        assertEquals(app.getString(R.string.app_name), text(list, 0, R.id.message_title));
        assertEquals("Two new letters", text(list, 0, R.id.message_summary));
        Cursor stored = app.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] {"op_time", "_id"}, null, null, null);
        assertTrue(stored.moveToFirst());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(stored.getLong(0))),
                text(list, 0, R.id.message_time));
        // Rebuilds the stored row as a Message2 carrying flag 64|1, so binding it sees the flag
        // still set.
        Message2 unread = new Message2(stored.getLong(1), "Mail", "Two new letters", 1, 64 | 1,
                stored.getLong(0), current.id, app.getPackageName());
        stored.close();
        // With access granted, the access prompt's button stays hidden.
        assertEquals(View.GONE, notes.findViewById(R.id.operation).getVisibility());
        // the row is bound twice before its read mark is stored: it is stored read
        NotificationFragment shown = (NotificationFragment) activity.getSupportFragmentManager().getFragments().get(1);
        shown.bindMessage((AppMessageView) list.getChildAt(0), unread);
        shown.bindMessage((AppMessageView) list.getChildAt(0), unread);
        shadowOf(Looper.getMainLooper()).idle();
        // After both binds and an idle, no message of type 1 for the current user still matches
        // flag 64.
        assertEquals(0, messages.countMessages(current.id, 1, 64));
    }

    @Test
    public void withoutAccessTheTabPromptsAndTheConnectedBroadcastHidesThePrompt() throws Exception {
        grantNotificationAccess(false);
        MessageBoxActivity activity = open();
        final View notes = page(activity, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notes.findViewById(R.id.empty_content_view).getVisibility() == View.VISIBLE;
            }
        });
        TextView content = (TextView) notes.findViewById(R.id.content);
        View operation = notes.findViewById(R.id.operation);
        // Without access the empty view shows a prompt text with a visible button instead of "No
        // messages".
        assertEquals(app.getString(R.string.check_further_information), content.getText().toString());
        assertEquals(View.VISIBLE, operation.getVisibility());

        // the setting resolves and comes to the front: its guide shows above it while it is there
        settingOnTop();
        operation.performClick();
        // The button's click must start the system notification listener settings.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // the guide animates without end: from here the main thread runs one task at a time
        PrivacyScanTest.step(new Callable<Boolean>() {
            public Boolean call() {
                return PrivacyScanTest.overlays().size() == 1;
            }
        });

        // the user grants access and comes back: the guide goes, and the listener announces itself
        grantNotificationAccess(true);
        onTop(app.getPackageName(), MessageBoxActivity.class.getName());
        PrivacyScanTest.step(new Callable<Boolean>() {
            public Boolean call() {
                return PrivacyScanTest.overlays().isEmpty();
            }
        });
        // Empties the queue of services started so far, so the next one read is the one started
        // after the listener connects.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started before
        }
        // the guide, gone from the screen, still loops here: its frames wait for the clock
        ShadowChoreographer.setPaused(true);
        NotificationMonitorService listener =
                Robolectric.buildService(NotificationMonitorService.class).create().get();
        // Connecting the listener is what tells the page access is now granted.
        listener.onListenerConnected();
        shadowOf(Looper.getMainLooper()).idle();
        // The page drops the prompt, shows the empty text and hides the button.
        assertEquals("No messages", content.getText().toString());
        assertEquals(View.GONE, operation.getVisibility());
        // the guide starts the launcher's overlay service once the listener is connected
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals("com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE", overlay.getAction());
        // The overlay service is started with an int extra "action" of 3.
        assertEquals(3, overlay.getIntExtra("action", 0));
    }

    private void settingOnTop() {
        // Registers the settings screen as the resolver's answer for the listener settings intent,
        // then makes it the top task, as if the user had opened it.
        android.content.pm.ResolveInfo setting = new android.content.pm.ResolveInfo();
        setting.activityInfo = new android.content.pm.ActivityInfo();
        setting.activityInfo.packageName = "com.android.settings";
        setting.activityInfo.name = "com.android.settings.NotificationAccessSettings";
        // Without a resolve info the settings intent would not resolve, and the guide would not be
        // shown over the setting.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), setting);
        onTop(setting.activityInfo.packageName, setting.activityInfo.name);
    }

    // The guide over the setting plays its scenes, from the first, as the accessibility guide does.
    @Test
    public void notificationAccessGuidePlaysItsScenes() throws Exception {
        HomeStart.passLockTime();
        HomeStart.start();
        grantNotificationAccess(false);
        // Access is off, so page 1 shows the prompt button the test clicks.
        View notes = page(open(), 1);
        settingOnTop();
        notes.findViewById(R.id.operation).performClick();
        PrivacyScanTest.step(new Callable<Boolean>() {
            public Boolean call() {
                return PrivacyScanTest.overlays().size() == 1;
            }
        });
        // The guide's first scene shows the vertical hand with an animation attached.
        View hand = PrivacyScanTest.overlays().get(0).findViewById(R.id.vertical_hand_container);
        assertEquals(View.VISIBLE, hand.getVisibility());
        assertNotNull(hand.getAnimation());
        // the setting leaves the top: the guide goes and its watcher stops
        onTop(app.getPackageName(), MessageBoxActivity.class.getName());
        PrivacyScanTest.step(new Callable<Boolean>() {
            public Boolean call() {
                return PrivacyScanTest.overlays().isEmpty();
            }
        });
    }

    private void onTop(String pkg, String cls) {
        // The shadow activity manager then reports exactly one running task, whose top activity is
        // the given component.
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(pkg, cls);
        // Setting the task list replaces any earlier one, so each call moves the named component
        // to the top.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(top));
    }

    @Test
    public void grantingAccessInTheSettingsHidesThePrompt() throws Exception {
        grantNotificationAccess(false);
        MessageBoxActivity activity = open();
        final View notes = page(activity, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notes.findViewById(R.id.empty_content_view).getVisibility() == View.VISIBLE;
            }
        });

        // the user switches the access on in the system settings, which tell the setting's observers
        grantNotificationAccess(true);
        // Idling delivers the settings change to the page's observer, which hides the prompt
        // without any broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No messages", ((TextView) notes.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, notes.findViewById(R.id.operation).getVisibility());
    }

    @Test
    public void swipeDeletesOneAndDeleteAllEmptiesOnlyTheTabsType() throws Exception {
        grantNotificationAccess(true);
        UserInfo anna = ((UserManager2) services.getService(2)).addUser("Anna", "5678", UserRoles.FRIEND);
        long now = System.currentTimeMillis();
        // Two type-2 records and one type-1 notification; the flag-1 record is the newest, so it
        // sits at position 0 of page 0.
        insert(2, 1, now, anna.id, null, null);
        insert(2, 0x10, now - 1000, anna.id, null, null);
        insert(1, 64, now, anna.id, "Mail", "letter");

        MessageBoxActivity activity = open();
        // both pages set the shared title as their rows arrive, so wait on the rows
        waitUntil(rows(page(activity, 1), 1));
        waitUntil(rows(page(activity, 0), 2));
        RecyclerView list = list(page(activity, 0));
        // Swiping left on position 0 deletes that row through the adapter.
        new ItemTouchCallback((ItemTouchAdapter) list.getAdapter())
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        waitUntil(titleIs(activity, "Message box(1)"));
        // One type-2 row is left with flag argument 4095, and none with flag 1, so the swiped row
        // was the flag-1 record.
        assertEquals(1, messages.countMessages(-1L, 2, 4095));
        assertEquals(0, messages.countMessages(-1L, 2, 1));
        assertEquals(1, list(page(activity, 0)).getAdapter().getItemCount());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_delete_all));
        // After delete all, the title loses its count.
        waitUntil(titleIs(activity, "Message box"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.countMessages(-1L, 2, 4095) == 0;
            }
        });
        assertEquals(0, list(page(activity, 0)).getAdapter().getItemCount());
        // the notification tab keeps its message
        assertEquals(1, messages.countMessages(-1L, 1, 4095));
    }

    @Test
    public void doNotDisturbSwitchesTheTabsTypeOffAndOn() throws Exception {
        grantNotificationAccess(true);
        MessageBoxActivity activity = open();
        // Turning to page 1 makes the menu switch act on type 1.
        page(activity, 1);
        assertTrue(messages.isNotificationEnabled(1));

        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_notification_switch));
        assertFalse(messages.isNotificationEnabled(1));
        // Switching type 1 off leaves type 2 enabled.
        assertTrue(messages.isNotificationEnabled(2));
        // (the settings hub leaves a switched-off type out of its count: SettingsHubTest)

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_notification_switch));
        // A second click turns type 1 back on.
        assertTrue(messages.isNotificationEnabled(1));
    }

    @Test
    public void backWarnsFirstAndClosesOnASecondPressWithinTwoSeconds() {
        MessageBoxActivity activity = open();
        // An up event for the back key, the action the activity reacts to.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        activity.dispatchKeyEvent(back);
        assertEquals(app.getString(R.string.press_return_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The first press only shows the warning toast.
        assertFalse(activity.isFinishing());

        // after two seconds the warning has lapsed
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        // That press warns again, giving two toasts in all.
        assertEquals(2, ShadowToast.shownToastCount());

        // 1000 ms is inside the window opened by the second press, so the third press closes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
