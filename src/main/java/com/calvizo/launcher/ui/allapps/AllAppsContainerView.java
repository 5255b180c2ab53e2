/*
 * Hosts the launcher's all-apps grid: the constructor builds an AllAppsDataModel and an
 * AllAppsGridAdapter that the model feeds, and after inflation bindViews attaches both to the
 * AllAppsRecyclerView along with the adapter's layout manager and section decoration. Each measure
 * pass recomputes columns and rows from GridMetrics and pushes them to the list, adapter and
 * model. App list changes, predictions and search results all go through the data model. The
 * search bar and select controllers are each attached once, and the search bar controller must be
 * set before key events or animated transitions arrive, since those paths call it without a null
 * check. Touch, long-click and drop callbacks move the launcher between this view, drag mode and
 * the workspace.
 */
package com.calvizo.launcher.ui.allapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.ValueCallback;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.ItemInfo;
import com.calvizo.launcher.listener.AppEntry;
import com.calvizo.launcher.grid.GridMetrics;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.DeleteDropTarget;
import com.calvizo.launcher.ui.DragSource;
import com.calvizo.launcher.ui.Folder;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.allapps.adapter.AllAppsPageInfo;
import com.calvizo.launcher.ui.allapps.adapter.SectionMatcher;
import com.calvizo.launcher.ui.view.BaseContainerView;
import com.calvizo.launcher.ui.view.DragController;
import com.calvizo.launcher.ui.view.TransitionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The all apps view container.
 */
public class AllAppsContainerView
        extends BaseContainerView
        implements View.OnLongClickListener,
        View.OnTouchListener,
        AllAppsPageBinder.AllAppsPageCallback,
        DragSource, TransitionListener {
    private static final String TAG = AllAppsContainerView.class.getSimpleName();
    private AllAppsGridAdapter gridAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.ItemDecoration previousItemDecoration;
    View allAppsContainer;
    AllAppsRecyclerView appsListView;
    AllAppsPageBinder searchBarController;
    View contentView;
    private View searchBarView;
    View revealView;
    private SpannableStringBuilder searchText = null;
    /**
     * Coordinates of a down that landed outside the content area; x of -1 means no such down is
     * pending, and handleTouch resets it to that value after each up or cancel.
     */
    private final Point downPoint = new Point(-1, -1);
    /**
     * Last down or move position seen by onTouch, used by onLongClick as the drag anchor.
     */
    private final Point touchPoint = new Point();
    LauncherActivity launcher;
    AllAppsDataModel appsDataManager;
    /**
     * appsPerRow and gridUnit cache the last column counts so measureApps reconfigures only when
     * GridMetrics reports a change.
     */
    private int appsPerRow;
    private int gridUnit;
    /**
     * Zero means rows per page have not been computed yet; measureApps sets them on the first pass
     * and again only after an orientation change.
     */
    private int appsPerColumn = 0;
    private AllAppsSelectController selectController;
    private boolean isSelectListView;

    /**
     * Each clicked view's tag must be the Intent to launch; the launcher starts it.
     */
    private View.OnClickListener appClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = (Intent) v.getTag();
            launcher.startActivitySafely(v, intent, null);
        }
    };
    private int gridStartMargin;
    private ViewGroup searchBoxContainer;
    /**
     * Search box top margin computed in applyInsets, kept so onHideAllApps can restore it after
     * select mode sets the margin to 0.
     */
    private int searchBarTopMargin;
    /**
     * Holds the whole width MeasureSpec (mode and size) from the last measure, not a pixel width;
     * 0 means the view has never been measured, so refresh and remeasure skip measuring.
     */
    private int lastMeasuredWidth = 0;
    private RelativeLayout addAppLayout;
    private int listVerticalPadding;


    /**
     * Creates a new {@link AllAppsContainerView} from the specified attributes.
     */
    public AllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        // The context must be a LauncherActivity, or this cast throws. The adapter is built here,
        // before inflation, because bindViews in onFinishInflate attaches it to the list.
        launcher = (LauncherActivity) context;
        appsDataManager = new AllAppsDataModel(launcher);
        initAdapter();
        listVerticalPadding = res.getDimensionPixelSize(R.dimen.all_apps_list_top_bottom_padding);
        searchText = new SpannableStringBuilder();
        // Collapses the selection to offset 0 so the first typed key is inserted at the start of
        // the buffer.
        Selection.setSelection(searchText, 0);
    }

    public AllAppsContainerView(Context context) {
        this(context, null);
    }

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the adapter with a new one bound to the same data model. The old adapter's section
     * decoration is saved first so refresh and bindViews can remove it from the list before the
     * new one is added; without this the list would draw both.
     */
    private void initAdapter() {
        updateGridMargin(launcher.getResources());
        if (gridAdapter != null && gridAdapter.getSectionDecoration() != null) {
            previousItemDecoration = gridAdapter.getSectionDecoration();
        }
        gridAdapter = new AllAppsGridAdapter(launcher, appsDataManager,
                this, launcher, this);
        appsDataManager.setAdapter(gridAdapter);
        layoutManager = gridAdapter.getLayoutManager();
        itemDecoration = gridAdapter.getSectionDecoration();
        // A new adapter has no bind listener, so the select controller is attached again if one
        // was already set.
        if (gridAdapter.getBindListener() == null && selectController != null) {
            gridAdapter.setBindListener(selectController);
        }
    }

    private void updateGridMargin(Resources res) {
        // Picks one of two start margin dimensions depending on
        // AllAppsLayoutConfig.isHorizontalLayout; applyInsets later uses it as a minimum list
        // padding.
        gridStartMargin = res.getDimensionPixelSize(AllAppsLayoutConfig.isHorizontalLayout ?
                R.dimen.all_apps_grid_view_start_margin :
                R.dimen.all_apps_grid_view_start_margin_for_horizontal_orientation);
    }

    /**
     * Rebuilds the adapter after a layout setting changes, swaps it into the list and re-runs
     * measureApps with the cached spec. Both measure calls are skipped until the view has been
     * measured once.
     */
    public void refresh() {

        initAdapter();
        if (appsListView != null && previousItemDecoration != null) {
            appsListView.removeItemDecoration(previousItemDecoration);
        }
        bindViews();
        if (lastMeasuredWidth != 0) {
            measureApps(lastMeasuredWidth);
        }

    }

    public void remeasure() {
        ConsolePrinter.printObjects(TAG, "re measure");
        if (lastMeasuredWidth != 0) {
            measureApps(lastMeasuredWidth);
        }
        // Runs even when the view has never been measured, so the model rebuilds its adapter items
        // with the current settings.
        appsDataManager.updateAdapterItems();
    }

    public void setPredictedApps(List<AppEntry> apps) {
        appsDataManager.setPredictedApps(apps);
    }

    public void setSelectApps(ArrayList<AppInfo> items) {
        TextView countTextView = (TextView) addAppLayout.findViewById(R.id.select_count);
        // Resets the selection counter, e.g. 12 apps show as "0/12". addAppLayout is only bound
        // after inflation, so this must not be called before onFinishInflate.
        countTextView.setText("0/" + items.size());
        appsDataManager.setApps(items);
    }

    public void refreshApps() {
        appsDataManager.refreshApps();
    }

    public ArrayList<AppInfo> getApps() {
        return appsDataManager.getApps();
    }

    public void setApps(List<AppInfo> apps) {
        appsDataManager.setApps(apps);
    }

    public void addApps(List<AppInfo> apps) {
        appsDataManager.addApps(apps);
    }

    public void removeApps(List<AppInfo> apps) {
        // Nothing is passed to the model for a list that AndroidUtils.isEmpty reports as empty.
        if (AndroidUtils.isEmpty(apps)) {
            return;
        } else {
            appsDataManager.removeApps(apps);
        }
    }

    public void updateApps(List<AppInfo> apps) {
        appsDataManager.updateApps(apps);
    }

    /**
     * Sets the search bar controller; it may only be set once.
     */
    public void setSearchBarController(AllAppsPageBinder searchController) {
        // A second call throws. The controller is bound to the data model first, then its view is
        // created inside the search box container, and only then are paddings and visibility
        // recalculated so they can account for the new view.
        if (searchBarController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        searchBarController = searchController;
        searchBarController.bind(appsDataManager, this);

        View view = searchController.createView(searchBoxContainer);
        searchBoxContainer.addView(view);
        searchBoxContainer.setVisibility(View.VISIBLE);
        searchBarView = view;
        updateBackgroundAndPaddings();
        updateSearchBarVisibility();
    }

    public void setAllAppsSelectController(AllAppsSelectController selectController) {
        // Like the search bar controller, this can be set only once; a second call throws. The
        // controller is handed the model and the select bar, then registered as the adapter's bind
        // listener.
        if (this.selectController != null) {
            throw new RuntimeException("Expected search bar controller to only be set once");
        }
        this.selectController = selectController;
        this.selectController.setModels(appsDataManager, launcher);
        this.selectController.bindSelectBar(addAppLayout);
        gridAdapter.setBindListener(selectController);
    }

    public void resetScrollState() {
        appsListView.scrollToTop();
    }

    /**
     * The main content view.
     */
    public View getContentView() {
        return allAppsContainer;
    }

    public View getSearchBarView() {
        return searchBarView;
    }

    public View getRevealView() {
        return revealView;
    }

    /** Invalidates the apps list. */
    public void invalidateAppsList() {
        appsListView.postInvalidate();
    }

    public AllAppsPageBinder createSearchController() {
        return new AllAppsSearchBar(getContext(), this, appsListView);
    }

    public AllAppsSelectController createSelectController() {
        return new AllAppsSelectController(launcher, this, appsListView);
    }

    public void dismissSearch() {
        if (searchBarController != null) {
            searchBarController.release();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        // The RTL flag is passed to setShowSectionHeaders, so section headers follow layout
        // direction.
        final boolean isRtl = AppConfig.isRtl(getResources());

        // Update the adapter with the layout direction
        gridAdapter.setShowSectionHeaders(isRtl);

        //
        // Resolve UI fields
        //
        contentView = findViewById(R.id.content);
        // Whenever the search box or the container gains focus, focus moves on to the apps list,
        // so key navigation starts in the grid.
        final View.OnFocusChangeListener searchBarFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Pass the focus on to the list
                    appsListView.requestFocus();
                }
            }
        };

        addAppLayout = (RelativeLayout) findViewById(R.id.rl_add_app);
        ((LinearLayout.LayoutParams) addAppLayout.getLayoutParams()).topMargin = AndroidUtils.getStatusBarHeight(launcher);

        searchBoxContainer = (ViewGroup) findViewById(R.id.search_box_container);
        searchBoxContainer.setOnFocusChangeListener(searchBarFocusListener);

        allAppsContainer = findViewById(R.id.all_apps_container);
        allAppsContainer.setOnFocusChangeListener(searchBarFocusListener);

        revealView = findViewById(R.id.all_apps_reveal);

        // Load the all apps recycler view
        appsListView = (AllAppsRecyclerView) findViewById(R.id.apps_list_view);
        appsListView.setApps(appsDataManager);
        appsListView.setLayoutManager(layoutManager);
        appsListView.setAdapter(gridAdapter);
        appsListView.setHasFixedSize(true);
        // Detaches any decoration from an earlier adapter, and the current one as well, before
        // adding the current one, so repeated calls to bindViews through refresh leave exactly one
        // copy attached.
        if (itemDecoration != null) {
            appsListView.removeItemDecoration(previousItemDecoration);
            if (gridAdapter != null && gridAdapter.getSectionDecoration() != null) {
                previousItemDecoration = gridAdapter.getSectionDecoration();
                appsListView.removeItemDecoration(previousItemDecoration);
            }
            appsListView.addItemDecoration(itemDecoration);
            ConsolePrinter.printObjects(TAG, "add decoration");
        }
        updateSearchBarVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureApps(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void measureApps(int widthMeasureSpec) {
        // Cached so refresh and remeasure can repeat this calculation without a new measure pass.
        lastMeasuredWidth = widthMeasureSpec;

        int availableWidth;

        // Use the content bounds when known, otherwise the measured width
        if (contentBounds.isEmpty()) {
            availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            availableWidth = contentBounds.width();
        }

        GridMetrics gridMetrics = launcher.getGridMetrics();
        gridMetrics.updateAllAppsColumns(getResources(), availableWidth);

        if (appsPerRow != gridMetrics.allAppsColumns ||
                gridUnit != gridMetrics.allAppsColumnsMin) {
            // Calculate the number of apps per row
            appsPerRow = gridMetrics.allAppsColumns;
            gridUnit = gridMetrics.allAppsColumnsMin;
            // A SectionMatcher is only supplied for the vertical layout; the horizontal layout
            // gets null.
            SectionMatcher sectionMatcher = AllAppsLayoutConfig.isVerticalLayout ? new SectionMatcher() : null;

            appsListView.setNumAppsPerRow(gridMetrics, appsPerRow);
            gridAdapter.setColumnCount(appsPerRow);
            ConsolePrinter.printObjects(TAG, "app per col:", appsPerColumn,
                    "app per row", appsPerRow, "is orient changed?", AllAppsLayoutConfig.orientationChanged);
            // Rows per page are only recomputed on the first pass or after an orientation change,
            // so a column change alone keeps the old page height. The page callback forwards each
            // AllAppsPageInfo from the model to the adapter's selection listener.
            if (appsPerColumn == 0 || AllAppsLayoutConfig.orientationChanged) {
                appsPerColumn = gridMetrics.allAppsRows;
                appsListView.setNumAppsPerColumn(appsPerColumn);
                appsDataManager.setPageSize(appsPerColumn, appsPerRow);
                appsDataManager.setPageCallback(new ValueCallback() {
                    @Override
                    public void accept(Object item) {
                        if (item instanceof AllAppsPageInfo) {
                            gridAdapter.setSelectionListener((AllAppsPageInfo) item);
                        }
                    }
                });
            }
            appsDataManager.setNumAppsPerRow(appsPerRow, gridUnit, sectionMatcher);
        }
    }

    /**
     * A dragged icon covers one all-apps cell: the cell width by the icon size.
     */
    @Override
    public Rect getDragRegion() {
        // E.g. a cell width of 200 and an icon size of 150 give the rect (0, 0, 200, 150).
        GridMetrics gridMetrics = launcher.getGridMetrics();
        return new Rect(0, 0, gridMetrics.allAppsCellWidth, gridMetrics.iconSize);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return false;
    }

    /**
     * Ratio of the all apps cell width to the icon size.
     */
    @Override
    public float getIntrinsicIconScaleFactor() {
        GridMetrics  gridMetrics = launcher.getGridMetrics();
        // The cast before dividing keeps the fraction: 200 / 150 gives about 1.33 instead of the
        // integer 1.
        return (float) gridMetrics.allAppsCellWidth / gridMetrics.iconSize;
    }

    @Override
    protected void applyInsets(Rect insets, Rect localInsets) {
        final Resources res = getResources();
        final boolean isRtl = AppConfig.isRtl(res);

        // Pad the recycler view by the minimum amount required to fit the scrollbar
        Rect appsRect = new Rect();
        // Only the vertical layout clears the leading edge of the background padding rect, using
        // the right edge in RTL and the left edge otherwise.
        if (!AllAppsLayoutConfig.isHorizontalLayout) {
            zeroRectEdge(isRtl, appsRect, localInsets);
        }

        appsListView.updateBackgroundPadding(appsRect);
        gridAdapter.setGridBounds(appsRect);

        // Inset the content view by the local insets
        contentView.setPadding(0, localInsets.top, 0, localInsets.bottom);

        allAppsContainer.setPadding(0, 0, 0, 0);

        // The leading padding is the larger of the grid start margin and the scrollbar width, e.g.
        // margin 16 and scrollbar 24 give 24; the trailing side always reserves the full scrollbar
        // width.
        int paddingRight = Math.max(gridStartMargin, appsListView.getMaxScrollbarWidth());
        final int paddingVert = listVerticalPadding;

        if (isRtl) {
            // for RTL, need to apply left padding for scrollbar
            appsListView.setPadding(
                    localInsets.left + appsListView.getMaxScrollbarWidth(), paddingVert,
                    paddingRight + localInsets.right, paddingVert);
        } else {
            // for LTR, need to apply right padding for scrollbar
            appsListView.setPadding(
                    paddingRight + localInsets.left, paddingVert,
                    localInsets.right + appsListView.getMaxScrollbarWidth(), paddingVert);
        }

        // Pad the search container
        if (searchBarView != null) {
            Rect searchContainerPadding = new Rect();
            if (searchBarView.getBackground() != null) {
                searchBarView.getBackground().getPadding(searchContainerPadding);
            }
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) searchBoxContainer.getLayoutParams();
            // Margins are reduced by the search bar background's own padding so its visible edge
            // lines up with the insets; e.g. inset top 63 and background padding 8 give a top
            // margin of 55.
            lp.leftMargin = insets.left - searchContainerPadding.left;
            lp.topMargin = insets.top - searchContainerPadding.top;
            searchBarTopMargin = lp.topMargin;
            lp.rightMargin = getMeasuredWidth() - insets.right -
                    searchContainerPadding.right;
            searchBoxContainer.requestLayout();
        }
    }

    /**
     * Sets the leading edge of each non-null rect to 0: left for LTR, right for RTL.
     */
    private void zeroRectEdge(boolean isRtl, Rect... rs) {
        for (Rect r : rs) {
            if (r == null) {
                continue;
            }
            if (!isRtl) {
                r.left = 0;
            } else {
                r.right = 0;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Typed printable characters are collected into searchText only while the search bar has
        // no pending edits. Whitespace and space characters are ignored, and the search refreshes
        // only if the key listener accepted the key and left non-empty text. The event always
        // continues to the normal dispatch afterwards.
        if (!searchBarController.hasPendingChanges()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int uniChar = event.getUnicodeChar();
                boolean isPrintingKey = (uniChar > 0) &&
                        !Character.isWhitespace(uniChar) && !Character.isSpaceChar(uniChar);
                if (isPrintingKey &&
                        TextKeyListener.getInstance().onKeyDown(this, searchText,
                                event.getKeyCode(), event) &&
                        searchText.length() > 0) {
                    searchBarController.refreshContent();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting and handling share the same logic. Returning true for a down outside the
        // content makes later events of that gesture come to onTouchEvent.
        return handleTouch(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touchPoint.set((int) event.getX(), (int) event.getY());
                break;
        }
        // Returns false so the listened view still gets its click and long-click handling; this
        // listener only records positions.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // The drag starts only in touch mode, with dragging enabled, while the workspace is not
        // switching state and all apps is visible. It returns false in both cases.
        if (!v.isInTouchMode()
                || !launcher.isDraggingEnabled()
                || launcher.getWorkspace().isSwitchingState()
                || !launcher.isAllAppsVisible()) {
            return false;
        }
        launcher.getWorkspace().beginDragShared(v, touchPoint, this, false);
        launcher.enterSpringLoadedDragMode();
        return false;
    }

    private boolean handleTouch(MotionEvent ev) {
        boolean handled = false;
        GridMetrics gridMetrics = launcher.getGridMetrics();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!contentBounds.isEmpty()) {
                    Rect rect = new Rect(contentBounds);
                    // The content bounds are widened by half a cell on each side, e.g. bounds
                    // 100..980 with cell width 120 become 40..1040, so only a down clearly outside
                    // the grid counts as a tap on empty space.
                    rect.inset(-gridMetrics.allAppsCellWidth / 2, 0);
                    if (ev.getX() < rect.left || ev.getX() > rect.right) {
                        downPoint.set(x, y);
                        handled = true;
                    }
                } else if (ev.getX() < getPaddingLeft() ||
                        ev.getX() > (getWidth() - getPaddingRight())) {
                    downPoint.set(x, y);
                    handled = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (downPoint.x > -1) {
                    ViewConfiguration config = ViewConfiguration.get(getContext());
                    float slop =
                            (float) Math.hypot(ev.getX() - downPoint.x, ev.getY() - downPoint.y);
                    // An up within touch slop of the recorded down returns to the workspace. A
                    // longer move, or an up with no recorded down, falls through to the cancel
                    // case, which only clears downPoint.
                    if (slop < config.getScaledTouchSlop()) {
                        // If we didn't pass the touch slop, go back to the workspace
                        ((LauncherActivity) getContext()).showWorkspace(true);
                        handled = true;
                        // The down point is reset here too, so a later up cannot reuse it.
                        downPoint.set(-1, -1);
                        break;
                    }
                }
            case MotionEvent.ACTION_CANCEL:
                // Reset the last known down
                downPoint.set(-1, -1);
                break;
        }
        return handled;
    }

    @Override
    public void onFlingToDeleteCompleted() {
        // Leaves spring-loaded mode after a delay of 300, with the same call onDropCompleted uses.
        launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        launcher.setAnimateAlpha(false);
    }

    @Override
    public void onDropCompleted(View target, DragController.DragInfo dragInfo, boolean success,
                  boolean isDropSucceed) {
        // Spring-loaded mode is kept only when the drop itself failed while isDropSucceed is true
        // and the target is the workspace, a delete target or a folder; every other result leaves
        // it.
        if (!success && isDropSucceed &&
                (target == launcher.getWorkspace() ||
                        target instanceof DeleteDropTarget ||
                        target instanceof Folder)) {
            // noop
        } else {
            launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }

        launcher.setAnimateAlpha(false);

        // For a failed drop on the workspace, the current page is checked for a free area of the
        // item's span; if there is none, the out-of-space message is shown. The drag view cleanup
        // is then no longer deferred.
        if (!isDropSucceed) {
            boolean needReturnAllApps = false;
            if (target instanceof Workspace) {
                // get current page and the dragged item of info.
                int currentPageIndex = launcher.getCurrentWorkspaceScreen();
                CellLayout currentCellLayout = (CellLayout)
                        ((Workspace) target).getChildAt(currentPageIndex);
                ItemInfo item = (ItemInfo) dragInfo.tag;

                // check whether the drop position have space on current cell layout.
                needReturnAllApps = currentCellLayout != null &&
                        !currentCellLayout.findCellForSpan(null, item.spanX, item.spanY);
            }

            if (needReturnAllApps) {
                launcher.showOutOfSpaceMessage(false);
            }
            dragInfo.deferDragViewCleanup = false;
        }
    }

    @Override
    public void onLauncherTransitionPrepare(LauncherActivity launcher, boolean toWorkspace, boolean isAnimated) {

    }

    @Override
    public void onLauncherTransitionStart(LauncherActivity launcher, boolean toWorkspace, boolean isAnimated) {

    }

    @Override
    public void onLauncherTransitionStep(LauncherActivity launcher, float progress) {

    }

    @Override
    public void onLauncherTransitionEnd(LauncherActivity launcher, boolean toWorkspace, boolean isAnimated) {
        // The search bar and list are reset only at the end of an animated transition; instant
        // transitions keep the search state.
        if (isAnimated) {
            // Reset the search bar and the recycler view
            searchBarController.release();
            appsListView.reset();
        }
    }

    @Override
    public void onItemsChanged(String query, ArrayList<AppEntry> list) {
        // A null list is ignored and leaves the current results and query in place.
        if (list != null) {
            appsDataManager.setSearchResults(list);
            gridAdapter.updateSearchQuery(query);
            appsListView.onSearchResultsChanged();
        }
    }

    @Override
    public void onRefresh() {
        // The cast picks the ArrayList overload for a null argument, which clears the search
        // results.
        appsDataManager.setSearchResults((ArrayList) null);
        appsListView.onSearchResultsChanged();

        // reset search keywords
        searchText.clear();
        searchText.clearSpans();
        Selection.setSelection(searchText, 0);
    }

    public void onHideAllApps() {
        if (selectController != null) {
            selectController.clearSelection();
        }
        // The add-app bar is visible only in select mode, and its tv_add view is always hidden.
        // The search box loses its top margin in select mode, which places it under the bar, and
        // otherwise gets back the margin from applyInsets.
        addAppLayout.setVisibility(isSelectListView ? View.VISIBLE : View.GONE);
        addAppLayout.findViewById(R.id.tv_add).setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchBoxContainer.getLayoutParams();
        if (isSelectListView) {
            lp.topMargin = 0;
        } else {
            lp.topMargin = searchBarTopMargin;
        }
        requestLayout();
    }

    public void setIsSelectListView(boolean isSelectListView) {
        // The flag is read by onHideAllApps; the data model is switched into or out of select mode
        // at the same time.
        this.isSelectListView = isSelectListView;
        appsDataManager.setSelectMode(isSelectListView);
    }

}
