/*
 * Tests the launcher's lock screen by starting LauncherActivity as HOME, sending screen-off and
 * screen-on broadcasts, and reading the lock back through LockScreenManager's static getters.
 * start() must run before users is read, since it fetches the user manager only after the home
 * screen has created its spaces; screenOffAndOn() calls start() when no controller exists yet.
 * PINs are typed on the lock's keypad with typePin(). Fingerprints are simulated through the
 * shadow FingerprintManager, which fingerprintReader() prepares before the lock starts. idleFor()
 * advances the main looper in 50 ms steps between actions.
 */
package com.calvizo.launcher.ui.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.ProviderAuthority;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;
import com.calvizo.launcher.ui.screenlock.controller.LockScreenManager;
import com.calvizo.launcher.ui.screenlock.view.LockView;
import com.calvizo.launcher.ui.screenlock.view.PinCodeView;
import com.calvizo.launcher.ui.screenlock.view.SwipeActionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The lock screen of the home screen started as HOME, driven by the screen broadcasts that its
 * presenter's receiver gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    private Application app;
    /**
     * Null until start() runs. Tests that only call screenOffAndOn() never read it.
     */
    private UserManager2 users;
    /**
     * Set by start(); tearDown destroys the activity only if one was started.
     */
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        // A sticky battery broadcast reaches receivers registered later too, so the lock reads
        // level 57 on scale 100 and shows "57%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ServiceManager services = ((BaseApplication) app).getServiceManager();
        // Written before any activity starts, so the home screen's first start finds the flag
        // already set.
        services.getPreferences(false).edit().putBoolean("launcher.first_launch_done", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The home screen started as HOME; the owner's space and the others are made on its start. */
    private void start() {
        // setup() brings the home activity to resumed and visible. The loop then gives the
        // background queue and the main looper four rounds of about 100 ms each, so the spaces
        // created on start exist before users is read.
        controller = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        for (int i = 0; i < 4; i++) {
            shadowOf(((BaseApplication) app).getRunnableQueue().getLooper()).idle();
            idleFor(100);
        }
        // Service slot 2 is cast to UserManager2. Every test that reads users calls start() first.
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
    }

    private LockView screenOffAndOn() {
        if (controller == null) {
            start();
        }
        // 100 ms between off and on lets the off broadcast be handled first. The 300 ms after on
        // lets the lock window come up before the static lock view is read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(100);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(300);
        return LockScreenManager.getLockView();
    }

    private static void idleFor(long ms) {
        // Ends once SystemClock passes the deadline. Each round idles the main looper for 50 ms,
        // which moves its clock on, so idleFor(100) takes about two rounds. The do-while runs at
        // least one round even for 0 ms.
        long end = SystemClock.uptimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing the test.
                return;
            }
        } while (SystemClock.uptimeMillis() < end);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void typePin(LockView lock, String pin) {
        // Indexed by digit value: keys[c - '0'] maps '2' to number_keyboard_2. Any non-digit
        // character indexes outside the array and throws.
        int[] keys = {R.id.number_keyboard_0, R.id.number_keyboard_1, R.id.number_keyboard_2,
                R.id.number_keyboard_3, R.id.number_keyboard_4, R.id.number_keyboard_5,
                R.id.number_keyboard_6, R.id.number_keyboard_7, R.id.number_keyboard_8,
                R.id.number_keyboard_9};
        for (char c : pin.toCharArray()) {
            lock.findViewById(R.id.password_view).findViewById(keys[c - '0']).performClick();
        }
        // 300 ms lets the PIN check, and any unlock it triggers, run before the caller asserts.
        idleFor(300);
    }

    /** Screen off then on puts the lock up with the clock, date, battery and wallpaper. */
    @Test
    public void lockShowsOnScreenOffAndOn() {
        start();
        UserInfo owner = users.getUserByRole(UserRoles.MYSELF);
        // Set for the owner's password before the screen goes off and on, so the lock can show it
        // when it comes up.
        new FingerprintHelper().setWallpaper(app, owner.password, R.drawable.wallpaper_myself);
        LockView lock = screenOffAndOn();
        assertTrue(LockScreenManager.getLockWindow().isShown());
        assertTrue(lock.isAttachedToWindow());
        assertEquals("57%", text(lock, R.id.battery_info));
        assertFalse(text(lock, R.id.weather_time).isEmpty());
        assertFalse(text(lock, R.id.weather_date).isEmpty());
        BitmapDrawable wallpaper = (BitmapDrawable) lock.findViewById(R.id.base_background).getBackground();
        // The lock's background bitmap is a quarter of the display width; a 1080-pixel-wide
        // display, for example, gives 270.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 4, wallpaper.getBitmap().getWidth());
    }

    /** The home screen's start shortly after boot puts the lock up. */
    @Test
    public void lockShowsAtStartUpAfterBoot() {
        start();
        // No screen broadcast is sent, so the lock here comes from the home screen's start alone.
        assertTrue(LockScreenManager.getLockWindow().isShown());
    }

    /** The lock stays off while this app is not the default home. */
    @Test
    public void lockStaysOffWhenNotDefaultHome() {
        // Another home app, preferred over this one.
        IntentFilter home = TestApps.filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        home.setPriority(100);
        TestApps.install(app, "com.example.home", "Home", false, 3L, home);
        // screenOffAndOn starts the home screen only now, after the other home app has been
        // installed.
        screenOffAndOn();
        assertFalse(LockScreenManager.getLockWindow().isShown());
    }

    /** Swipe up shows the PIN pad; a space's PIN unlocks into that space. */
    @Test
    public void spacePinUnlocksIntoThatSpace() {
        start();
        UserInfo work = users.addUser("Work", "2580", UserRoles.COLLEAGUE);
        LockView lock = screenOffAndOn();
        // resetGesture followed by 800 ms moves the lock to its bottom position, where the PIN pad
        // shows.
        lock.resetGesture();
        idleFor(800);
        assertTrue(lock.isBottomPosition());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.password_view).getVisibility());

        // A PIN that matches no space leaves the lock up and clears the typed digits, so the next
        // PIN starts from empty.
        typePin(lock, "9999");
        assertTrue(LockScreenManager.getLockWindow().isShown());
        assertEquals("", ((PinCodeView) lock.findViewById(R.id.password_view)).enteredPin);

        // 2580 is the PIN the Work space was created with, so the lock hides and Work becomes the
        // current user.
        typePin(lock, "2580");
        assertFalse(LockScreenManager.getLockWindow().isShown());
        assertEquals(work.id, users.getCurrentUser().id);
        Intent unlock = null;
        // The loop keeps the last "screen_locker_unlock" broadcast, so the latest unlock is the
        // one checked. Its user_id extra is the id written as a string.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            unlock = "screen_locker_unlock".equals(sent.getAction()) ? sent : unlock;
        }
        assertEquals(String.valueOf(work.id), unlock.getStringExtra("user_id"));
    }

    private ShadowFingerprintManager fingerprintReader() {
        // Sets the permission, detected hardware and one enrolled fingerprint. Each test calls
        // this before the lock comes up, so the reader is ready when the lock starts.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        return reader;
    }

    /** A recognised finger unlocks into the owner's space. */
    @Test
    public void fingerprintUnlocksIntoOwnerSpace() {
        ShadowFingerprintManager reader = fingerprintReader();
        start();
        UserInfo owner = users.getUserByRole(UserRoles.MYSELF);
        // Switching to Work before locking means that landing in the owner's space shows the
        // finger chose the owner, not the current space.
        users.switchUser(users.addUser("Work", "2580", UserRoles.COLLEAGUE), true);
        LockView lock = screenOffAndOn();
        assertEquals(app.getString(R.string.use_fingerprint_unlock), text(lock, R.id.shimmer));
        reader.authenticationSucceeds();
        idleFor(100);
        assertFalse(LockScreenManager.getLockWindow().isShown());
        assertEquals(owner.id, users.getCurrentUser().id);
    }

    /** Three failed fingers lock the reader out for 30 s with the message; then it counts anew. */
    @Test
    public void threeFailuresLockOutFor30Seconds() {
        ShadowFingerprintManager reader = fingerprintReader();
        LockView lock = screenOffAndOn();
        // One failure gives only the retry toast; the third in a row gives the 30-second lockout
        // message.
        reader.authenticationFails();
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        reader.authenticationFails();
        reader.authenticationFails();
        assertEquals("Too many attempts. Try again in 30 seconds", ShadowToast.getTextOfLatestToast());
        // Moves the main looper past the 30 s lockout. tryStartFingerprint then restarts the
        // reader, and the toast reset ensures the message below comes from the new attempt.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        LockScreenManager.INSTANCE.tryStartFingerprint();
        ShadowToast.reset();
        reader.authenticationFails();
        // A single failure after the lockout shows the retry toast again, so the count started
        // over; the lock stays up throughout.
        assertEquals(app.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(LockScreenManager.getLockWindow().isShown());
    }

    /** An error stops the reader (code 7 tells to wait 60 s) with no retry; a help message retries in 300 ms. */
    @Test
    public void fingerprintErrorStopsAndHelpRetries() {
        fingerprintReader();
        LockView lock = screenOffAndOn();
        FingerprintManager.AuthenticationCallback reader =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        // 7 is the platform's FINGERPRINT_ERROR_LOCKOUT code, which the lock reports as a
        // 60-second wait.
        reader.onAuthenticationError(7, "lockout");
        assertEquals("Too many attempts. Try again in 60 seconds", ShadowToast.getTextOfLatestToast());
        // After 1100 ms the shimmer is back to the swipe text, showing the reader stopped and was
        // not restarted.
        idleFor(1100);
        assertEquals(app.getString(R.string.lock_home_swipe_to_unlock), text(lock, R.id.shimmer));
        // A help message restarts the reader after 300 ms, so 400 ms later the shimmer asks for
        // the finger again.
        reader.onAuthenticationHelp(5, "dirty");
        idleFor(400);
        assertEquals(app.getString(R.string.use_fingerprint_unlock), text(lock, R.id.shimmer));
    }

    /** The tip shows until slid away, which is remembered; a tap goes to the PIN pad. */
    @Test
    public void systemLockTipRules() {
        LockView lock = screenOffAndOn();
        View tip = lock.findViewById(R.id.tips_mess_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.close_system_lock), text(tip, R.id.notify_title));

        ((android.view.ViewGroup) tip).getChildAt(0).performClick();
        // Tapping the tip's first child slides the lock to the PIN pad within 800 ms.
        idleFor(800);
        assertTrue(lock.isBottomPosition());

        // Kept open past a second, the tip hides, and updateNotification(false) does not bring it
        // back while it stays open. Once closed, the same update shows it again.
        lock.getNotificationViewHolder().onOpened(null);
        idleFor(1100);
        assertTrue(tip.getVisibility() != View.VISIBLE);
        lock.getNotificationViewHolder().updateNotification(false);
        assertTrue(tip.getVisibility() != View.VISIBLE);
        lock.getNotificationViewHolder().onClosed(null);
        lock.getNotificationViewHolder().updateNotification(false);
        assertEquals(View.VISIBLE, tip.getVisibility());

        // slid open and back within the second: the tip stays
        lock.getNotificationViewHolder().onOpened(null);
        idleFor(300);
        lock.getNotificationViewHolder().onClosed(null);
        idleFor(1100);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    /** Passing the lock with the system lock on (only then) posts the notification to turn it off; after a tap on the tip it opens the lock settings. */
    @Test
    public void passingLockPostsSystemLockNotificationOrOpensSettings() {
        start();
        String pin = users.getUserByRole(UserRoles.MYSELF).password;
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (boolean secure : new boolean[]{false, true}) {
            // Runs the unlock twice on one home screen, first with the keyguard reported insecure
            // and then secure. Notification 34 must exist only after the secure round, and the
            // keyguard stays secure for the tip check that follows.
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(secure);
            LockView lock = screenOffAndOn();
            lock.resetGesture();
            // resetGesture and 800 ms bring up the PIN pad before the owner's password is typed.
            idleFor(800);
            typePin(lock, pin);
            // With the system lock off there is nothing to turn off.
            assertEquals(secure, shadowOf(notifications).getNotification(34) != null);
        }

        LockView lock = screenOffAndOn();
        ((android.view.ViewGroup) lock.findViewById(R.id.tips_mess_view)).getChildAt(0).performClick();
        // After a tap on the tip, unlocking opens the system's ChooseLockGeneric screen instead;
        // the check reads the next activity the shadow recorded.
        idleFor(800);
        typePin(lock, pin);
        assertEquals("com.android.settings.ChooseLockGeneric",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Dragging left from the clock brings the guest preview in from the right. */
    @Test
    public void dragLeftShowsGuestPreview() {
        LockView lock = screenOffAndOn();
        View preview = lock.findViewById(R.id.guest_preview);
        // The translation before the drag is the parked position that the end position is compared
        // against.
        float parked = preview.getTranslationX();
        long t = SystemClock.uptimeMillis();
        // A down at x 400, then two moves of 100 px left each with a 5 px vertical drift, make a
        // mostly horizontal drag to the left.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 505, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 505, 0));
        idleFor(100);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(preview.getTranslationX() < parked);
        assertNotNull(preview);
    }

    /** One long drag to the left acts once, however many moves it takes. */
    @Test
    public void oneDragLeftActsOnce() {
        LockView lock = screenOffAndOn();
        final int[] lefts = {0};
        // Replaces the lock's gesture listener with one that only counts onLeft calls.
        lock.setGestureListener(new SwipeActionHandler.SwipeActionCallback() {
            public void onUp() { }
            public void onDown() { }
            public void onRight() { }
            public void onLeft() { lefts[0]++; }
        });
        long t = SystemClock.uptimeMillis();
        // A down at x 700, then moves to 650, 300, 200 and 100 with a 5 px drift, all stamped t +
        // 20. The whole 600 px drag must call onLeft exactly once.
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 500, 0));
        for (int x : new int[]{650, 300, 200, 100}) {
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 505, 0));
        }
        idleFor(100);
        assertEquals(1, lefts[0]);
    }
}
