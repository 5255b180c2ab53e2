package com.calvizo.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.ui.view.PageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

    private Activity activity;
    private Workspace workspace;
    private PageIndicator indicator;
    private DeleteDropTarget deleteTarget;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.launcher);
        workspace = (Workspace) activity.findViewById(R.id.workspace);
        indicator = (PageIndicator) activity.findViewById(R.id.page_indicator);
        // The launcher layout holds the delete target (40 px high at the top, hidden until a drag).
        deleteTarget = (DeleteDropTarget) activity.findViewById(R.id.delete_target);
        deleteTarget.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 40));
    }

    private BubbleTextView addIcon(long screenId, int cellX, int cellY, String title) {
        LauncherItem item = new LauncherItem(new AppInfo("com.example." + title, "com.example.Main", title,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        item.id = IdGenerator.getSequence().next();
        ContentValues values = new ContentValues();
        values.put("_id", item.id);
        values.put("title", title);
        values.put("container", Workspace.CONTAINER_DESKTOP);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        activity.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);

        BubbleTextView icon = new BubbleTextView(activity);
        icon.setText(title);
        icon.setTag(item);
        workspace.addInScreen(icon, Workspace.CONTAINER_DESKTOP, screenId, cellX, cellY, 1, 1, false);
        return icon;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        workspace.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Long-presses the icon, then moves the finger by (dx, dy) and lifts it. */
    private void longPressAndDrag(View icon, float dx, float dy) {
        float x = icon.getLeft() + icon.getWidth() / 2f;
        float y = icon.getTop() + icon.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(workspace.isDragging());
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] storedCell(long id) {
        Cursor c = activity.getContentResolver().query(FavoritesContract.getItemUri(id), null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new int[]{c.getInt(c.getColumnIndex("cellX")), c.getInt(c.getColumnIndex("cellY"))};
        } finally {
            c.close();
        }
    }

    @Test
    public void pagesOfCellsShowIconsAndFollowThePageIndicator() {
        BubbleTextView first = addIcon(11L, 0, 0, "Mail");
        addIcon(12L, 2, 1, "Maps");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, workspace.getPageCount());
        assertEquals(12L, workspace.getScreenIdForPage(1));
        assertEquals(-1L, workspace.getScreenIdForPage(2));
        assertEquals(2, indicator.getChildCount());
        CellLayout page = (CellLayout) workspace.getChildAt(0);
        assertEquals(IdGenerator.getInstance().getConfig().columnCount, page.getCountX());
        assertSame(first, page.getChildAt(0, 0));
        assertEquals("Mail", first.getText().toString());
        Rect cell = new Rect();
        page.cellToRect(0, 0, 1, 1, cell);
        assertEquals(cell.width(), first.getWidth());
        assertEquals(page.getWidth() / page.getCountX(), cell.width());

        // A taken cell refuses a second icon.
        BubbleTextView other = new BubbleTextView(activity);
        workspace.addInScreen(other, Workspace.CONTAINER_DESKTOP, 11L, 0, 0, 1, 1, false);
        assertNull(other.getParent());

        workspace.setCurrentPage(1);
        assertEquals(1, workspace.getCurrentPage());
        workspace.removeAllViews();
        assertTrue(workspace.getWorkspaceScreens().isEmpty());
        assertEquals(0, indicator.getChildCount());
    }

    @Test
    public void longPressDragMovesAnIconToAnotherCellAndStoresIt() {
        BubbleTextView icon = addIcon(21L, 0, 0, "Mail");
        BubbleTextView neighbour = addIcon(21L, 1, 0, "Maps");
        shadowOf(Looper.getMainLooper()).idle();
        CellLayout page = (CellLayout) workspace.getChildAt(0);
        int cellW = page.getCellWidth();
        int cellH = page.getCellHeight();

        longPressAndDrag(icon, 2 * cellW, cellH);

        assertSame(icon, page.getChildAt(2, 1));
        assertEquals(View.VISIBLE, icon.getVisibility());
        LauncherItem item = (LauncherItem) icon.getTag();
        assertEquals(2, item.cellX);
        assertEquals(1, item.cellY);
        int[] stored = storedCell(item.id);
        assertEquals(2, stored[0]);
        assertEquals(1, stored[1]);

        // A drop on a taken cell leaves the icon where it was.
        longPressAndDrag(icon, -cellW, -cellH);
        assertSame(icon, page.getChildAt(2, 1));
        assertSame(neighbour, page.getChildAt(1, 0));
        assertEquals(2, storedCell(item.id)[0]);
    }

    @Test
    public void dropOnTheDeleteTargetRemovesTheIconAndItsRow() {
        BubbleTextView icon = addIcon(31L, 1, 2, "Mail");
        shadowOf(Looper.getMainLooper()).idle();
        long id = ((LauncherItem) icon.getTag()).id;
        assertNotNull(storedCell(id));

        float y = icon.getTop() + icon.getHeight() / 2f;
        // The delete bar shows once the drag starts; drop on its middle.
        int[] ws = new int[2];
        int[] target = new int[2];
        workspace.getLocationInWindow(ws);
        float x = icon.getLeft() + icon.getWidth() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(View.VISIBLE, deleteTarget.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        deleteTarget.getLocationInWindow(target);
        float targetY = target[1] - ws[1] + deleteTarget.getHeight() / 2f;
        touch(MotionEvent.ACTION_MOVE, x, (y + targetY) / 2);
        touch(MotionEvent.ACTION_MOVE, x, targetY);
        touch(MotionEvent.ACTION_UP, x, targetY);

        assertNull(icon.getParent());
        assertNull(storedCell(id));
        assertEquals(View.GONE, deleteTarget.getVisibility());
    }
}
