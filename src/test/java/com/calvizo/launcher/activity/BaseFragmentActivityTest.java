/*
 * Robolectric tests of BaseFragmentActivity, run through a minimal subclass and a minimal
 * fragment. They check three things: runTask calls prepare and getState on one thread off the main
 * thread and calls complete on the main thread. The ACTIVITY_DESTROY broadcast finishes a host
 * only when canFinishOnPermissionDenied returns true. Calls to addFragment and popFragment made
 * while the window lacks focus are held, then applied in order once focus returns, even across
 * pause, stop, a state save and resume. Each test builds its own activity and idles the main
 * looper by hand, so posted work runs only where the test idles it.
 */
package com.calvizo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.launcher.R;
import com.calvizo.launcher.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    /** The smallest host: the screens' own layout and container, as the settings screens use them. */
    public static class HostActivity extends BaseFragmentActivity {
        /**
         * Returned by canFinishOnPermissionDenied; the broadcast test sets it false on one of two
         * hosts, so the same broadcast finishes one host and leaves the other.
         */
        boolean allowExit = true;

        @Override
        public int getLayoutId() {
            // Host and fragment inflate this same layout, so the container id below is a view
            // inside it and fragments can be placed there.
            return R.layout.common_base_activity;
        }

        @Override
        public int getContainerId() {
            // Fragments are placed in this view, and the tests find the shown fragment with
            // findFragmentById on this id.
            return R.id.ll_base_account;
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
        }

        /**
         * The broadcast test shows what this return value decides: with true the ACTIVITY_DESTROY
         * broadcast finishes the screen, with false it stays.
         */
        @Override
        protected boolean canFinishOnPermissionDenied() {
            return allowExit;
        }
    }

    /**
     * Reuses the host layout so that getView is non-null once the fragment has been added.
     */
    public static class PageFragment extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.common_base_activity;
        }

        /**
         * Exposes BaseFragment's host field so the test can check that it points at the activity
         * once the queued add has been applied.
         */
        BaseFragmentActivity host() {
            return host;
        }
    }

    /**
     * Builds a fresh intent with the action and category the receivers match on;
     * getReceiversForIntent needs both to count the registered receivers.
     */
    private static Intent activityDestroy() {
        Intent intent = new Intent("com.calvizo.launcher.action.ACTIVITY_DESTROY");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        return intent;
    }

    /** runTask prepares and works off the main thread, then completes on it with the work's state. */
    @Test
    public void runTaskPreparesInBackgroundAndCompletesOnMainThread() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Under Robolectric the main looper's thread is the test thread; the three recorded
        // threads are compared against it.
        final Thread main = Looper.getMainLooper().getThread();
        // Slots for the threads of prepare, getState and complete, in that order; they are written
        // from other threads and read only after the latch and the polling loop.
        final Thread[] threads = new Thread[3];
        final int[] result = {-1};
        // Released by getState, so the test knows the background work ran before it starts idling
        // the main looper for complete.
        final CountDownLatch worked = new CountDownLatch(1);

        activity.runTask(new TaskStateHandler() {
            @Override
            public void prepare() {
                threads[0] = Thread.currentThread();
            }

            @Override
            public int getState() {
                threads[1] = Thread.currentThread();
                worked.countDown();
                return 7;
            }

            @Override
            public void complete(int state) {
                threads[2] = Thread.currentThread();
                result[0] = state;
            }
        });

        // Fails the test if getState has not run within five seconds.
        assertTrue(worked.await(5, TimeUnit.SECONDS));
        // complete is posted to the main looper, which runs only when idled here; the loop idles
        // every 10 ms for up to five seconds until complete records its thread.
        long end = System.currentTimeMillis() + 5000;
        while (threads[2] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // prepare ran off the main thread, getState ran on that same thread, and complete ran on
        // the main thread with the 7 that getState returned.
        assertFalse(threads[0] == main);
        assertSame(threads[0], threads[1]);
        assertSame(main, threads[2]);
        assertEquals(7, result[0]);
    }

    /** The launcher's ACTIVITY_DESTROY broadcast closes the screen unless it declines; destroy unregisters. */
    @Test
    public void activityDestroyBroadcastFinishesUnlessDeclined() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity closing = controller.get();
        // A second host is built without keeping its controller; both hosts receive the one
        // broadcast.
        HostActivity staying = Robolectric.buildActivity(HostActivity.class).setup().get();
        staying.allowExit = false;

        // The hosts' receivers run on the main looper, so it is idled before isFinishing is
        // checked.
        app.sendBroadcast(activityDestroy());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(closing.isFinishing());
        assertFalse(staying.isFinishing());

        // The matching receivers are counted before the closing host is destroyed; the count must
        // drop by exactly one, for example from 2 to 1.
        int registered = shadowOf(app).getReceiversForIntent(activityDestroy()).size();
        controller.destroy();
        assertEquals(registered - 1, shadowOf(app).getReceiversForIntent(activityDestroy()).size());
    }

    /** Adds and pops wait for window focus; they are replayed in order once it returns. */
    @Test
    public void fragmentChangesWaitForWindowFocus() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // With focus lost, the fragment changes that follow are held instead of applied.
        activity.onWindowFocusChanged(false);
        PageFragment first = new PageFragment();
        PageFragment second = new PageFragment();

        // Two adds through different overloads are held; the container stays empty until focus
        // returns.
        activity.addFragment(first, 2, false);
        activity.addFragment(second, true);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.ll_base_account));

        // Regaining focus replays the held adds; executePendingTransactions applies the
        // transactions they committed, so findFragmentById sees the result.
        activity.onWindowFocusChanged(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(second, activity.getSupportFragmentManager().findFragmentById(R.id.ll_base_account));
        assertSame(activity, second.host());
        assertNotNull(second.getView());
        // Only one of the two replayed adds left a back stack entry, and the pop below removes it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The pop is held too, so second stays shown until focus returns.
        activity.onWindowFocusChanged(false);
        activity.popFragment();
        assertSame(second, activity.getSupportFragmentManager().findFragmentById(R.id.ll_base_account));
        activity.onWindowFocusChanged(true);
        // No executePendingTransactions call comes before these checks, so the replayed pop has
        // taken effect by the time onWindowFocusChanged returns.
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(R.id.ll_base_account));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** An add queued before focus is still shown once focus returns after the screen was paused and resumed. */
    @Test
    public void queuedAddSurvivesSavedStateAndResume() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        activity.onWindowFocusChanged(false);
        PageFragment first = new PageFragment();
        activity.addFragment(first, false);

        // The add stays held across pause, stop and a state save, and is replayed only after the
        // restart, start and resume.
        controller.pause().stop().saveInstanceState(new Bundle());
        controller.restart().start().resume();
        activity.onWindowFocusChanged(true);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(R.id.ll_base_account));
    }
}
