package com.calvizo.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.provider.MessageContract;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.widget.WeatherWidgetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    private Workspace workspace;
    private AppDataSource appStore;

    private LauncherActivity start() {
        HomeStart.installApps("App", 2);
        LauncherActivity activity = HomeStart.start();
        workspace = activity.getWorkspace();
        return activity;
    }

    private void touch(int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        workspace.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** The point of the view (its center, moved by dx, dy), in the workspace's coordinates. */
    private float[] at(View view, float dx, float dy) {
        int[] ws = new int[2];
        int[] v = new int[2];
        workspace.getLocationInWindow(ws);
        view.getLocationInWindow(v);
        return new float[]{v[0] - ws[0] + view.getWidth() / 2f + dx, v[1] - ws[1] + view.getHeight() / 2f + dy};
    }

    /** Long-presses the view, moves the finger to the point and lifts it. */
    private void longPressAndDrag(View view, float[] to) {
        float[] from = at(view, 0, 0);
        touch(MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(workspace.isDragging());
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        HomeStart.settle();
    }

    private boolean stored(long id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(FavoritesContract.getItemUri(id), null, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static BubbleTextView icon(CellLayout page, String label) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof BubbleTextView && label.contentEquals(((BubbleTextView) child).getText())) {
                return (BubbleTextView) child;
            }
        }
        return null;
    }

    // An icon and the home widget dragged to free cells stay there when the space is bound
    // again; a taken cell refuses the drop; the delete target takes the icon's row away.
    @Test
    public void longPressDragMovesIconsAndWidgetsAndStoresTheMove() {
        LauncherActivity activity = start();
        CellLayout page = (CellLayout) workspace.getChildAt(0);
        BubbleTextView icon = icon(page, "App 0");
        View other = icon(page, "App 1");
        View widget = page.getChildAt(0, 0);
        assertTrue(widget instanceof WeatherWidgetView);
        int cellW = page.getCellWidth();
        int cellH = page.getCellHeight();
        int lastRow = page.getCountY() - 1;

        longPressAndDrag(icon, at(widget, 0.5f * cellW, 2 * cellH));
        assertSame(icon, page.getChildAt(2, 2));
        assertEquals(View.VISIBLE, icon.getVisibility());
        long id = ((LauncherItem) icon.getTag()).id;
        assertTrue(stored(id));
        // The 4x1 widget, held at its middle, goes down to the last row.
        longPressAndDrag(widget, at(widget, 0, lastRow * cellH));
        assertSame(widget, page.getChildAt(0, lastRow));
        // A drop on a taken cell leaves the icon where it was.
        longPressAndDrag(icon, at(other, 0, 0));
        assertSame(icon, page.getChildAt(2, 2));

        activity.refreshWorkspace(false);
        HomeStart.settle();
        page = (CellLayout) workspace.getChildAt(0);
        assertEquals("App 0", ((BubbleTextView) page.getChildAt(2, 2)).getText().toString());
        assertSame(widget, page.getChildAt(0, lastRow));

        // On the delete target (shown while the drag runs) the icon and its row go.
        icon = (BubbleTextView) page.getChildAt(2, 2);
        View target = activity.findViewById(com.calvizo.launcher.R.id.delete_target);
        longPressAndDrag(icon, at(target, 0, 0));
        assertNull(icon.getParent());
        assertFalse(stored(id));
        assertEquals(View.GONE, target.getVisibility());
    }

    // A long press on an icon, lifted without moving, ends the drag and shows the icon again.
    @Test
    public void longPressLiftedWithoutMovingEndsTheDrag() {
        start();
        BubbleTextView icon = icon((CellLayout) workspace.getChildAt(0), "App 0");
        float[] p = at(icon, 0, 0);
        touch(MotionEvent.ACTION_DOWN, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(workspace.isDragging());
        touch(MotionEvent.ACTION_UP, p);
        HomeStart.settle();
        assertFalse(workspace.isDragging());
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    /**
     * Switches to a new space of role 30, which starts empty, and picks the first installed app
     * for it in all apps.
     */
    private UserInfo switchToNewSpaceWithFirstApp(LauncherActivity activity) {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        UserManager2 users = (UserManager2) app.getServiceManager().getService(2);
        appStore = (AppDataSource) app.getServiceManager().getService(3);
        UserInfo friend = users.addUser("Friend", "2468", 30);
        users.switchUser(friend, true);
        HomeStart.settle();
        activity.onAppsSelected(new java.util.ArrayList<AppInfo>(appStore.getAllApps().subList(0, 1)));
        HomeStart.settle();
        return friend;
    }

    // In a space other than the owner's, an app dropped on the delete target leaves it.
    @Test
    public void dropOnTheDeleteTargetRemovesTheAppFromTheSpace() {
        LauncherActivity activity = start();
        UserInfo friend = switchToNewSpaceWithFirstApp(activity);

        BubbleTextView icon = HomeStart.find(workspace, BubbleTextView.class);
        AppInfo info = (AppInfo) icon.getTag();
        assertTrue(appStore.getAppsForUser(friend).contains(info));
        longPressAndDrag(icon, at(activity.findViewById(com.calvizo.launcher.R.id.delete_target), 0, 0));

        assertNull(icon.getParent());
        HomeStart.settle();
        assertFalse(appStore.getAppsForUser(friend).contains(info));
    }

    // An icon bound from its stored row, dropped on the delete target in a space other
    // than the owner's, leaves the space and is recorded.
    @Test
    public void storedIconDroppedOnTheDeleteTargetLeavesTheSpaceAndIsRecorded() {
        LauncherActivity activity = start();
        UserInfo friend = switchToNewSpaceWithFirstApp(activity);
        AppInfo info = appStore.getAllApps().get(0);
        Application app = RuntimeEnvironment.getApplication();
        // A move stores the icon's row; the next bind tags the icon with it.
        BubbleTextView icon = HomeStart.find(workspace, BubbleTextView.class);
        CellLayout page = (CellLayout) workspace.getChildAt(0);
        longPressAndDrag(icon, at(icon, page.getCellWidth(), page.getCellHeight()));
        activity.refreshWorkspace(false);
        HomeStart.settle();
        icon = HomeStart.find(workspace, BubbleTextView.class);
        assertTrue(icon.getTag() instanceof LauncherItem);

        longPressAndDrag(icon, at(activity.findViewById(com.calvizo.launcher.R.id.delete_target), 0, 0));
        assertNull(icon.getParent());
        assertFalse(appStore.getAppsForUser(friend).contains(info));
        Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI, new String[]{"flag"},
                "pkg=? AND userId=?", new String[]{info.packageName, String.valueOf(friend.id)}, null);
        try {
            assertTrue(c.moveToFirst());
            assertEquals(2564 | 64, c.getInt(0));
        } finally {
            c.close();
        }
    }
}
