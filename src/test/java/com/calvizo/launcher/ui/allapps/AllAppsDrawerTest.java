/*
 * Tests the launcher's all-apps drawer on a fully started home activity: opening, sorting, the
 * predicted row, paging or sectioned layout, launching, dragging to the workspace, search, the
 * market row, select mode and the fast scroller. setUp installs four labelled apps and resets
 * static layout and tip state; start() builds the activity and takes its drawer; settle() runs
 * background and main work to idle after each action. Most checks read the drawer's adapter items
 * by view type, then find the laid-out view for a position in the list's layout manager.
 */
package com.calvizo.launcher.ui.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.allapps.adapter.AdapterItem;
import com.calvizo.launcher.ui.allapps.adapter.SectionHeader;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.ui.view.ExtendedEditText;
import com.calvizo.launcher.widget.GuideTipsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The all-apps drawer of the home screen started as HOME from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AllAppsDrawerTest {

    private Application app;
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    /**
     * Taken from the activity in start(), so it is null in tests that never start the launcher.
     */
    private AllAppsContainerView drawer;
    private ComponentName alpha;

    @Before
    public void setUp() {
        // GuideTipsPopup and the layout flag are static, so they are reset before and after each
        // test to keep earlier tests from setting them.
        GuideTipsPopup.reset();
        AllAppsLayoutConfig.setHorizontalLayout(false);
        app = RuntimeEnvironment.getApplication();
        // Index 1 of the returned components is Alpha, the second label.
        alpha = HomeStart.install("Camera", "Alpha", "Beta", "Calc").get(1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        GuideTipsPopup.reset();
        AllAppsLayoutConfig.setHorizontalLayout(false);
    }

    private void start() {
        // setup() takes the activity through create, start and resume before the launcher's
        // loading is settled.
        controller = HomeStart.build().setup();
        settle();
        activity = controller.get();
        drawer = activity.getAppsView();
    }

    /**
     * Runs the background queue and the main thread (with its animations) until both are idle.
     */
    private void settle() {
        HomeStart.settle(5, Duration.ofMillis(150));
    }

    private void openDrawer() {
        // The open happens through the workspace's all-apps button, as a user would, not by
        // calling into the drawer.
        activity.findViewById(R.id.all_apps_button).performClick();
        settle();
    }

    /**
     * Draws the list with its decoration: the page dots, or the section letters and lines.
     */
    private void draw() {
        // The bitmap takes the list's laid-out size; Bitmap.createBitmap throws on a zero width or
        // height, so the drawer must be open and laid out first.
        list().draw(new Canvas(Bitmap.createBitmap(list().getWidth(), list().getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    private AllAppsRecyclerView list() {
        return (AllAppsRecyclerView) activity.findViewById(R.id.apps_list_view);
    }

    private List<String> titles(int viewType) {
        ArrayList<String> titles = new ArrayList<String>();
        // Items come back in adapter order, so the lists can be checked for sort order; appInfo is
        // read without a null check, so only types that carry an app are asked for.
        for (AdapterItem item : drawer.appsDataManager.getAdapterItems()) {
            if (item.viewType == viewType) {
                titles.add(item.appInfo.title);
            }
        }
        return titles;
    }

    private View shownView(String title) {
        List<AdapterItem> items = drawer.appsDataManager.getAdapterItems();
        for (int i = 0; i < items.size(); i++) {
            // Type 4 is skipped so an app also shown in the predicted row resolves to its grid
            // entry rather than the predicted copy.
            if (items.get(i).appInfo != null && title.equals(items.get(i).appInfo.title)
                    && items.get(i).viewType != 4) {
                // findViewByPosition returns null for a position not laid out, so this only finds
                // apps currently on screen.
                return list().getLayoutManager().findViewByPosition(i);
            }
        }
        return null;
    }

    /**
     * The row at the position, scrolled to as a user would (in pages each full-width row fills one).
     */
    private View rowAt(int position) {
        // Far positions have no view until scrolled to; after settle the layout manager can return
        // one.
        list().scrollToPosition(position);
        settle();
        return list().getLayoutManager().findViewByPosition(position);
    }

    private boolean hasViewType(int viewType) {
        for (AdapterItem item : drawer.appsDataManager.getAdapterItems()) {
            if (item.viewType == viewType) {
                return true;
            }
        }
        return false;
    }

    private ExtendedEditText searchBox() {
        return (ExtendedEditText) drawer.getSearchBarView().findViewById(R.id.search_box_input);
    }

    private void search(String query) {
        searchBox().setText(query);
        settle();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    // The drawer shows the space's apps sorted in the metrics' columns, paged with dots,
    // under the predicted row; the list layout has section letters.
    @Test
    public void openShowsSortedAppsInGridWithPredictedRowAndPages() {
        start();
        // A launch makes Beta a predicted app.
        for (int i = 0; i < activity.getWorkspace().getChildCount(); i++) {
            CellLayout page = (CellLayout) activity.getWorkspace().getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View icon = page.getChildAt(j);
                if (icon instanceof BubbleTextView && "Beta".contentEquals(((TextView) icon).getText())) {
                    icon.performClick();
                }
            }
        }
        settle();
        openDrawer();

        assertTrue(activity.isAllAppsVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.all_apps_button).getVisibility());
        assertEquals("Beta", titles(4).get(0));
        assertEquals(4, drawer.appsDataManager.getAdapterItems().get(0).viewType);
        List<String> apps = titles(2);
        // Alpha is directly followed by Beta; Calc sorts before Camera since "l" comes before "m".
        assertEquals(apps.indexOf("Alpha") + 1, apps.indexOf("Beta"));
        assertTrue(apps.indexOf("Calc") < apps.indexOf("Camera"));
        assertTrue(apps.indexOf("Beta") < apps.indexOf("Calc"));
        GridLayoutManager layout = (GridLayoutManager) list().getLayoutManager();
        // The grid's span count comes from the activity's grid metrics.
        assertEquals(activity.getGridMetrics().allAppsColumns, layout.getSpanCount());
        assertTrue(list().getChildCount() > 0);
        // Paged by default: horizontal pages with their dots.
        assertEquals(LinearLayoutManager.HORIZONTAL, layout.getOrientation());
        AllAppsGridAdapter adapter = (AllAppsGridAdapter) list().getAdapter();
        // Pages are counted by the adapter's selection listener; at least one page must exist with
        // four apps.
        assertTrue(adapter.getSelectionListener().pageCount >= 1);
        // Drawing runs the page-dot decoration; it must not fail on the laid-out list.
        draw();
        // The sectioned list: a section per first letter after the predicted one.
        activity.setAllAppsLayout(true);
        settle();
        ArrayList<String> sections = new ArrayList<String>();
        for (SectionHeader header : list().getSectionsList()) {
            sections.add(header.name);
        }
        // The first section is the predicted one, named "&", before the letter sections.
        assertEquals("&", sections.get(0));
        assertTrue(sections.containsAll(java.util.Arrays.asList("A", "B", "C")));
        // A and B follow each other with no section between them.
        assertEquals(sections.indexOf("A") + 1, sections.indexOf("B"));
        draw();
    }

    // A tap in the drawer launches the app.
    @Test
    public void tapInDrawerLaunchesApp() {
        start();
        openDrawer();
        // performClick on the grid view, then a raw down and up at (1, 1) inside the icon, each
        // must start Alpha.
        shownView("Alpha").performClick();
        settle();
        assertEquals(alpha, shadowOf(activity).getNextStartedActivity().getComponent());

        // A finger's tap on the icon in the scrolling list launches it too.
        View icon = shownView("Alpha");
        icon.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        icon.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        settle();
        assertEquals(alpha, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    // The drawer's background: a new fade or a set alpha wins over a running fade, and each of
    // its pictures is drawn at its size where it is placed.
    @Test
    public void backgroundEndsAtTheLastAskedAlphaAndPlacesItsPictures() {
        AllAppsBackgroundDrawable background = new AllAppsBackgroundDrawable(app);
        // Two fades in a row: the second, to full, wins, so the alpha ends at 255.
        background.animateAlpha(0f, 200);
        background.animateAlpha(1f, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(255, background.getAlpha());
        background.animateAlpha(0f, 200);
        // A direct alpha set during a fade to zero wins too; the fade does not finish afterwards.
        background.setAlphaFraction(1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(255, background.getAlpha());

        Drawable hand = app.getResources().getDrawable(R.drawable.ic_all_apps_bg_hand);
        AlphaDrawable picture = new AlphaDrawable(hand);
        // Bounds set on the wrapper reach the wrapped drawable, at its own intrinsic size and the
        // given offset.
        picture.setBounds(10, 20, 10 + picture.getIntrinsicWidth(), 20 + picture.getIntrinsicHeight());
        assertEquals(new Rect(10, 20, 10 + hand.getIntrinsicWidth(), 20 + hand.getIntrinsicHeight()),
                hand.getBounds());
    }

    // A long press drops the app on a free workspace cell; a full page shows the
    // out-of-space message.
    @Test
    public void longPressDragsAppToWorkspaceAndFullPageShowsOutOfSpace() {
        start();
        openDrawer();
        Workspace workspace = activity.getWorkspace();
        CellLayout page = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        int[] cell = new int[2];
        // The drop needs a free 1x1 cell on the current page; cell holds its coordinates.
        assertTrue(page.findCellForSpan(cell, 1, 1));
        int before = page.getChildCount();

        View icon = shownView("Alpha");
        // A touch puts the window in touch mode, and gives the drag its touch point.
        ReflectionHelpers.callInstanceMethod(icon.getRootView().getParent(), "ensureTouchMode",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        icon.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The cancel ends the touch so it does not become a click, while the window stays in touch
        // mode for the long press.
        icon.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 0));
        // The long press hides the drawer and starts a drag on a spring-loaded workspace.
        icon.performLongClick();
        assertFalse(activity.isAllAppsVisible());
        assertTrue(activity.isSpringLoaded());
        assertTrue(workspace.isDragging());

        Rect target = new Rect();
        page.cellToRect(cell[0], cell[1], 1, 1, target);
        Rect region = drawer.getDragRegion();
        // The up point aims the dragged view's center at the cell's center: page left minus scroll
        // plus the cell center, less half the drag region; a cell centered at x 300 with a
        // 100-wide region gives pageLeft - scrollX + 250.
        workspace.onTouchEvent(touch(MotionEvent.ACTION_UP,
                page.getLeft() - workspace.getScrollX() + target.centerX() - region.width() / 2,
                page.getTop() + target.centerY() - region.height() / 2));
        settle();
        // One more child on the page is the dropped Alpha.
        assertEquals(before + 1, page.getChildCount());
        assertFalse(workspace.isDragging());
        assertFalse(activity.isSpringLoaded());
        assertTrue(activity.findViewById(R.id.all_apps_button).getVisibility() == View.VISIBLE);

        // Fill the page, then a drop finds no cell.
        while (page.findCellForSpan(cell, 1, 1)) {
            workspace.addInScreen(new View(activity), Workspace.CONTAINER_DESKTOP,
                    workspace.getScreenIdForPage(workspace.getCurrentPage()), cell[0], cell[1], 1, 1, false);
        }
        openDrawer();
        shownView("Beta").performLongClick();
        // On a full page any drop point fails, so (10, 10) is enough to bring up the out-of-space
        // toast.
        workspace.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        settle();
        assertEquals(activity.getString(R.string.all_apps_out_of_space), ShadowToast.getTextOfLatestToast());
    }

    // A tap beside the grid closes the drawer; a tap on the grid does not, nor does a
    // later lone up.
    @Test
    public void tapBesideGridClosesDrawer() {
        start();
        openDrawer();
        // Half the drawer's width lies on the grid, so a tap there keeps the drawer open.
        float inside = drawer.getWidth() / 2f;
        drawer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, inside, 100));
        drawer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, inside, 100));
        assertTrue(activity.isAllAppsVisible());

        // x = 1 is beside the grid; the drawer intercepts that down, and the matching up closes
        // it.
        assertTrue(drawer.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100)));
        drawer.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 100));
        assertFalse(activity.isAllAppsVisible());
        assertEquals(View.VISIBLE, activity.getWorkspace().getVisibility());

        openDrawer();
        // An up with no down before it leaves the drawer open.
        drawer.onTouchEvent(touch(MotionEvent.ACTION_UP, 1, 100));
        assertTrue(activity.isAllAppsVisible());
    }

    // Typing filters, no match shows the no-results row, an empty query clears, the IME
    // action launches the only match, back closes the search; the key path opens the search.
    @Test
    public void searchFiltersAndClosesAndLaunchesOnlyMatch() {
        start();
        openDrawer();
        int all = titles(2).size();

        // A space never starts a search; a letter opens the search field.
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        settle();
        assertFalse(searchBox().isFocused());
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        settle();
        assertTrue(searchBox().isFocused());
        // The typed key goes into the box as lowercase text and filters at once.
        assertEquals("c", searchBox().getText().toString());
        assertEquals(java.util.Arrays.asList("Calc", "Camera"), titles(2));

        search("ca");
        assertEquals(java.util.Arrays.asList("Calc", "Camera"), titles(2));
        // Two matches: the IME action launches nothing.
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        search("zzz");
        assertTrue(titles(2).isEmpty());
        // With no match, type 8 marks the no-results row, laid out at position 0 with the query in
        // its text.
        assertTrue(hasViewType(8));
        TextView empty = (TextView) list().getLayoutManager().findViewByPosition(0);
        assertEquals(activity.getString(R.string.all_apps_no_search_results, "zzz"),
                empty.getText().toString());

        // An empty query drops the filter and brings back the full app count.
        search("");
        assertFalse(drawer.appsDataManager.hasSearchFilter());
        assertEquals(all, titles(2).size());

        search("alp");
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(alpha, shadowOf(activity).getNextStartedActivity().getComponent());

        // Back keeps a query with results and closes one without.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // With results, back is not consumed here; with no results it is, and it empties the box,
        // drops the filter and hides the search bar.
        assertFalse(searchBox().onKeyPreIme(KeyEvent.KEYCODE_BACK, back));
        search("zzz");
        assertTrue(searchBox().onKeyPreIme(KeyEvent.KEYCODE_BACK, back));
        settle();
        assertEquals("", searchBox().getText().toString());
        assertFalse(drawer.appsDataManager.hasSearchFilter());
        assertEquals(View.INVISIBLE,
                drawer.getSearchBarView().findViewById(R.id.search_container).getVisibility());
    }

    // The market row shows after a query when a market app resolves, and starts its search.
    @Test
    public void marketRowStartsMarketSearch() {
        // A VIEW filter on the market scheme makes the market app resolve for market search.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        TestApps.install(app, "com.example.market", "Market", false, 5L, market);
        start();
        openDrawer();
        // Before any query there is no market row of type 32.
        assertFalse(hasViewType(32));

        search("zzz");
        // The market row is the last adapter item after a query.
        int position = drawer.appsDataManager.getAdapterItems().size() - 1;
        assertEquals(32, drawer.appsDataManager.getAdapterItems().get(position).viewType);
        TextView row = (TextView) rowAt(position);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(activity.getString(R.string.all_apps_search_market_message, "Market"),
                row.getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The query is passed in the market search URI.
        assertEquals("market://search?q=zzz", started.getDataString());
    }

    @Test
    public void marketRowHiddenWithoutMarketApp() {
        start();
        openDrawer();
        search("zzz");
        int position = drawer.appsDataManager.getAdapterItems().size() - 1;
        // Without a market app the row is still in the adapter but set to GONE.
        assertEquals(View.GONE, rowAt(position).getVisibility());
    }

    // Select mode ticks and unticks apps with the count, and "add" puts them in the space;
    // nothing selected hands nothing on.
    @Test
    public void selectModeAddsTickedAppsToSpace() {
        start();
        UserManager2 users = activity.getUserManager();
        AppDataSource store = activity.getAppDataSource();
        UserInfo user = users.getCurrentUser();
        // The space is emptied, then every app but Camera and Calc is added, so those two are left
        // to pick.
        store.setUserApps(user, new ArrayList<AppInfo>());
        for (AppInfo app : store.getAllApps()) {
            if (!"Camera".equals(app.title) && !"Calc".equals(app.title)) {
                store.addApp(user.id, app);
            }
        }
        activity.refreshWorkspace(false);
        settle();

        activity.showAllAppsForSelection();
        settle();
        // Type 64 items are the pickable apps; the count reads ticked over total.
        assertEquals(java.util.Arrays.asList("Calc", "Camera"), titles(64));
        TextView count = (TextView) activity.findViewById(R.id.select_count);
        View add = activity.findViewById(R.id.tv_add);
        assertEquals("0/2", count.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_add_app).getVisibility());

        // "add" with nothing ticked keeps the drawer open.
        add.performClick();
        settle();
        assertTrue(activity.isAllAppsVisible());

        shownView("Camera").performClick();
        shownView("Calc").performClick();
        assertEquals("2/2", count.getText().toString());
        // A second tap on Calc unticks it, so the count falls back to 1/2 and only Camera is
        // added.
        shownView("Calc").performClick();
        assertEquals("1/2", count.getText().toString());
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        settle();
        assertFalse(activity.isAllAppsVisible());
        ArrayList<String> space = new ArrayList<String>();
        for (AppInfo app : store.getAppsForUser(users.getCurrentUser())) {
            space.add(app.title);
        }
        assertTrue(space.contains("Camera"));
        assertFalse(space.contains("Calc"));
    }

    // The open folder's "add apps" item opens select mode on the space's other apps; "add" puts
    // the ticked ones into the folder, as its rows, and shows them in it; none ticked changes
    // nothing.
    @Test
    public void folderAddAppsItemPutsTickedAppsIntoTheFolder() {
        start();
        // The folder holds only Alpha, so its content is Alpha and then the "Add apps" item.
        HomeStart.storeFolder(activity, "Tools", 3, 2, java.util.Arrays.asList(alpha));
        FolderIcon icon = HomeStart.find(activity.getWorkspace(), FolderIcon.class);
        icon.performClick();
        List<View> items = icon.getFolder().getContent().getItems();
        assertEquals("Add apps", ((TextView) items.get(1)).getText().toString());
        items.get(1).performClick();
        settle();
        // Select mode lists the apps not already in the folder.
        assertEquals(java.util.Arrays.asList("Beta", "Calc", "Camera"), titles(64));
        View add = activity.findViewById(R.id.tv_add);
        // With none ticked, "add" leaves the drawer open.
        add.performClick();
        settle();
        assertTrue(activity.isAllAppsVisible());

        shownView("Camera").performClick();
        add.performClick();
        settle();
        assertFalse(activity.isAllAppsVisible());
        // Camera is put before the "Add apps" item, which moves to index 2, and the folder icon
        // counts two apps.
        assertEquals("Camera", ((TextView) items.get(1)).getText().toString());
        assertEquals("Add apps", ((TextView) items.get(2)).getText().toString());
        assertEquals(2, HomeStart.find(activity.getWorkspace(), FolderIcon.class).getApps().size());
    }

    // The layout setting is saved and the drawer rebuilds in it, also on the next start.
    @Test
    public void layoutSettingIsSavedAndRebuildsDrawer() {
        start();
        openDrawer();
        activity.setAllAppsLayout(true);
        settle();
        assertEquals(2, activity.getPreferences().getInt("all_apps_layout_orientation", 0));
        assertEquals(LinearLayoutManager.VERTICAL,
                ((GridLayoutManager) list().getLayoutManager()).getOrientation());
        assertTrue(list().getChildCount() > 0);

        controller.pause().stop().destroy();
        // The static flag is reset before the restart, so the later checks show it is read back
        // from the saved setting.
        AllAppsLayoutConfig.setHorizontalLayout(false);
        start();
        assertTrue(AllAppsLayoutConfig.isHorizontalLayout);
        assertEquals(LinearLayoutManager.VERTICAL,
                ((GridLayoutManager) list().getLayoutManager()).getOrientation());

        activity.setAllAppsLayout(false);
        assertEquals(1, activity.getPreferences().getInt("all_apps_layout_orientation", 0));
        assertEquals(LinearLayoutManager.HORIZONTAL,
                ((GridLayoutManager) list().getLayoutManager()).getOrientation());
    }

    // A touch on the side index jumps to the section's first app.
    @Test
    public void fastScrollerJumpsToSection() {
        // Seventeen more apps, Dpp to Tpp, each give a section of its own, so the index has many
        // entries.
        for (char c = 'D'; c <= 'T'; c++) {
            TestApps.install(app, "com.example.app" + c, c + "pp", false, 10L + c);
        }
        start();
        activity.setAllAppsLayout(true);
        openDrawer();
        AllAppsRecyclerView list = list();
        List<SectionHeader> sections = list.getSectionsList();
        int index = 0;
        while (!"H".equals(sections.get(index).name)) {
            index++;
        }
        Rect padding = list.getBackgroundPadding();
        float span = list.getHeight() - padding.top - padding.bottom;
        // y is the middle of the section's slice of the padded height: top + span × (index + 0.5)
        // / count; a 1000 span, 20 sections and index 5 give top + 275.
        float y = padding.top + span * (index + 0.5f) / sections.size();
        // Two pixels from the right edge, where the side index takes touches.
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, list.getWidth() - 2, y));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, list.getWidth() - 2, y));
        settle();
        // The list starts at the row of the section's first app.
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        int first = layout.findFirstVisibleItemPosition();
        int position = sections.get(index).item.position;
        // The first visible row starts the section's row: first is past 0 and the section's first
        // app lies in that row's span.
        assertTrue(first > 0 && first <= position && position < first + layout.getSpanCount());
        assertNotNull(shownView("Hpp"));
    }
}
