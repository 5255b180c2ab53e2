/*
 * Stores where each user's home-screen widgets sit in a SQLite "widgets" table and places their
 * views on the launcher workspace. Type 0 is shown with a weather view and type 1 with an ad view.
 * The constructor opens a writable database that dispose() closes, and initialize() registers a
 * broadcast receiver whose only job is to show the ad view again. loadWidgets reads the current
 * user's screen ids and fetches or creates one placement row per widget. It then posts
 * addWidgetsToScreen to the main thread through a weak reference to the activity. One weather view
 * and one ad view are created and reused, and the ad view is resumed only while the workspace
 * shows the user's first screen.
 */
package com.calvizo.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.framework.ads.ui.AdViewBase;
import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.media.ResultCallback;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.data.WidgetItemInfo;
import com.calvizo.launcher.ui.AppFinder;
import com.calvizo.launcher.util.LogUtils;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.widget.adv.AdItem;
import com.calvizo.launcher.widget.adv.AdPagerAdapter;
import com.calvizo.launcher.widget.adv.CustomAdvView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manages the widgets shown on the home screens.
 */
public class HomeWidgetManager extends BaseService implements ResultCallback<PrivateSpaceSwitcher.SwitchState>  {

    private UserManager2 userProvider;
    private Context context;

    private WidgetDbHelper dbHelper;
    /**
     * Opened in the constructor and closed in dispose(). Every query, insert and update uses this
     * one handle, so none of them may run after dispose().
     */
    private SQLiteDatabase database;

    //-----------------data------------------------
    /**
     * weather widget view.
     */
    private WeatherWidgetView weatherWidget;
    /**
     * ad widget view
     */
    private CustomAdvView customAdv;
    /**
     * Created in the constructor but registered only by initialize(). dispose() unregisters it
     * without checking that it was registered, so initialize() and dispose() must be called as a
     * pair.
     */
    private TipsReceiver tipsReceiver;

    public HomeWidgetManager(Context context, UserManager2 userProvider) {
        super(context);
        this.context = context;
        this.dbHelper = new WidgetDbHelper(context);
        this.database = dbHelper.getWritableDatabase();
        this.userProvider = userProvider;
        tipsReceiver = new TipsReceiver();
    }

    @Override
    public void initialize() {
        super.initialize();
        registerTipsReceiver();
    }

    private void registerTipsReceiver() {
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("com.calvizo.launcher.action.ACTION_TIPS_CLOSD") ;
        context.registerReceiver(tipsReceiver, intentFilter);
    }

    @Override
    public void dispose() {
        super.dispose();
        if(tipsReceiver != null){
            context.unregisterReceiver(tipsReceiver);
        }
        // The handle is closed before the helper that produced it.
        database.close();
        dbHelper.close();
    }

    /**
     * Builds an unsaved placement at cell (0, 0). Type 0 spans 4x1, type 1 spans 4x2, and any
     * other type keeps spans of 0x0.
     */
    private WidgetItemInfo createDefaultWidget(long uid, int type, long screenId) {
        int spanX = 0;
        int spanY = 0;
        if(type == 0) {
            //weather widget
            spanX = 4;
            spanY = 1;
        }
        if(type == 1) {
            //ad widget
            spanX = 4;
            spanY = 2;
        }

        // Uses the same container value, -100L, that queryWidget puts on loaded items, so fresh
        // and stored placements look alike.
        return new WidgetItemInfo(uid, type, -100L, screenId, 0, 0, spanX, spanY);
    }

    /**
     * On a miss this inserts the default and returns that same object. A second call with the same
     * user, type and screen then reads the stored row instead.
     */
    public WidgetItemInfo getOrCreateWidget(long uid, int type, long screenId) {
        WidgetItemInfo widgetItemInfo = queryWidget(uid, type, screenId);
        if(widgetItemInfo == null){
            widgetItemInfo = createDefaultWidget(uid, type, screenId);
            insertWidget(widgetItemInfo);
        }
        return widgetItemInfo;
    }

    private WidgetItemInfo queryWidget(Long uid, int type, long screenId) {
        Cursor c = database.query("widgets", null, " userId=? AND itemType=? AND screenId=? ", new String[] {String.valueOf(uid), String.valueOf(type), String.valueOf(screenId)}, null, null, "userId DESC");

        WidgetItemInfo widgetItemInfo = null;
        try {
            int cellXIndex = c.getColumnIndex("cellX");
            int cellYIndex = c.getColumnIndex("cellY");
            int spanXIndex = c.getColumnIndex("spanX");
            int spanYIndex = c.getColumnIndex("spanY");

            // If several rows match, only the last one the cursor yields is kept. With no rows the
            // result stays null, which getOrCreateWidget treats as a miss.
            while (c.moveToNext()) {
                int cellX = c.getInt(cellXIndex);
                int cellY = c.getInt(cellYIndex);
                int spanX = c.getInt(spanXIndex);
                int spanY = c.getInt(spanYIndex);

                // Only cell and span come from the row. User, type and screen come from the
                // arguments, and the container is fixed.
                widgetItemInfo = new WidgetItemInfo(uid, type, -100L, screenId, cellX, cellY, spanX, spanY);
            }
        } finally {
            c.close();
        }

        return widgetItemInfo;

    }

    /**
     * Rows are matched by user and type, not by screen, so every row of that type for the user
     * takes the new cell and screen. Spans are not written here.
     */
    public void updateWidget(WidgetItemInfo widgetItemInfo){
        ContentValues cv = new ContentValues();
        cv.put("userId", widgetItemInfo.userId);
        cv.put("cellX", widgetItemInfo.cellX);
        cv.put("cellY", widgetItemInfo.cellY);
        cv.put("screenId", widgetItemInfo.screenId);
        cv.put("itemType", widgetItemInfo.itemType);
        database.update("widgets", cv, "userId=? AND itemType=?", new String[] {String.valueOf(widgetItemInfo.userId), String.valueOf(widgetItemInfo.itemType)});
    }

    /**
     * Writes all seven columns, spans included, as a new row. The row id returned by insert is not
     * used.
     */
    private synchronized void insertWidget(WidgetItemInfo widgetItemInfo) {
        ContentValues cv = new ContentValues();
        cv.put("userId", widgetItemInfo.userId);
        cv.put("cellX", widgetItemInfo.cellX);
        cv.put("cellY", widgetItemInfo.cellY);
        cv.put("spanX", widgetItemInfo.spanX);
        cv.put("spanY", widgetItemInfo.spanY);
        cv.put("itemType", widgetItemInfo.itemType);
        cv.put("screenId", widgetItemInfo.screenId);
        database.insert("widgets", null, cv);
    }

    public void loadWidgets(LauncherActivity launcher) {
        // A bind posted before dispose() may still arrive; the database is closed by then.
        if (!isInitialized()) {
            return;
        }
        //1.load context scope info.
        final WeakReference<LauncherActivity> launcherRef = new WeakReference<LauncherActivity>(launcher);
        final ArrayList<WidgetItemInfo> widgets = new ArrayList<WidgetItemInfo>();
        final UserInfo userInfo = userProvider.getCurrentUser();

        // When this list is empty, nothing is loaded or posted.
        final ArrayList<Long> localScreens = AppFinder.getScreenIds(launcherRef.get(), userInfo.id);

        //has local screens
        if(localScreens.isEmpty() == false) {
            long screenId = 0L;
            // Example: a user whose role has the ad widget and who has screens [5, 9] gets the ad
            // on 5 and the weather on 9. With only [5], the ad is skipped and the weather goes on
            // 5.
            if(UserRoles.hasAdWidget(userInfo.role) && localScreens.size() > 1) {
                //weather widget on the second screen, ad widget on the first
                screenId = localScreens.get(1);

                widgets.add(getOrCreateWidget(userInfo.id, 1, localScreens.get(0)));
            }else{
                //weather widget on the first screen
                screenId = localScreens.get(0);
            }

            //3.get widget info from database or create default widget info
            widgets.add(getOrCreateWidget(userInfo.id, 0, screenId));

            //4. add them to screen
            Runnable addWidgetRunnable = new Runnable(){
                // The activity is checked again when the runnable runs, since it may be collected
                // between posting and running. The rows were already read on the calling thread.
                public void run(){
                    if(launcherRef.get() != null) {
                        addWidgetsToScreen(widgets, launcherRef.get(), userInfo);
                    }
                }
            };

            if(launcherRef.get() != null) {
                launcherRef.get().postToMainThread(addWidgetRunnable);
            }

        }


    }

    /**
     * Creates and attaches views, so it belongs on the main thread, which is where loadWidgets
     * posts it. Each item's type picks the shared view, which is tagged with its item and added at
     * the item's container, screen, cell and span.
     */
    public void addWidgetsToScreen(ArrayList<WidgetItemInfo> widgets, LauncherActivity launcher, UserInfo userInfo) {
        View view = null;
        for (WidgetItemInfo w : widgets) {

            if(w.itemType == 0) {
                if(weatherWidget == null) {
                    weatherWidget = new WeatherWidgetView(launcher);
                }
                view = weatherWidget;
            }else if(w.itemType == 1){
                if(customAdv == null){
                    customAdv = new CustomAdvView(launcher);
                    // The ad view is set up once: init(), then an adapter over eight new items.
                    // Later binds reuse it with the pages it already has.
                    customAdv.init();
                    ArrayList<AdItem> adItems = new ArrayList<AdItem>();
                    fillAdList(adItems,launcher);
                    AdPagerAdapter adapter = new AdPagerAdapter(launcher,adItems);
                    customAdv.setAdapter(adapter);
                }
                view = customAdv;
            }

            // A view can have only one parent, so a repeated bind first detaches the shared
            // instance from the place it was last added.
            if(view.getParent() instanceof ViewGroup) {
                //has parent, remove it.
                if(view.getParent()!=null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }

            if(view != null) {
                view.setTag(w);
                launcher.getWorkspace().addInScreen(view, w.container, w.screenId, w.cellX, w.cellY, w.spanX, w.spanY, launcher.getAddInScreenFlag());
                LogUtils.debugWithTag(tag, "addInScreen");
            }
        }
        //refresh visible for current page.
        refreshForPage(launcher);
    }

    /**
     * Fills the list with the ad items of the ad view.
     */
    void fillAdList(ArrayList<AdItem> adItems,LauncherActivity launcher){
        // Each of the eight items inflates the same layout, whose root must be an AdViewBase or
        // the cast throws. customAdv is assigned before this runs, so every item gets the live ad
        // view.
        for(int i = 0 ;i < 8;i++){
            View view = LayoutInflater.from(context).inflate(R.layout.user_space_ad_item,null);
            AdItem adItem  = new AdItem((AdViewBase) view,customAdv);
            adItems.add(adItem);
        }
    }

    /**
     * Returns without doing anything when there is no ad view yet, when the user's role has no ad
     * widget, or when the user has no screens.
     */
    public void onPageChanged(LauncherActivity launcherActivity, int newPageIndex) {
        if(customAdv == null) {
            return;
        }

        UserInfo currentUser = userProvider.getCurrentUser();
        if(UserRoles.hasAdWidget(currentUser.role)) {
            ArrayList<Long> localScreens = AppFinder.getScreenIds(context, currentUser.id);
            if(localScreens.isEmpty() == false) {
                long screenId = launcherActivity.getWorkspace().getScreenIdForPage(newPageIndex);
                // screenId is a primitive long, so the boxed Long is unboxed and compared by
                // value, not by reference.
                if(screenId == localScreens.get(0)) {
                    customAdv.resume();
                }else{
                    customAdv.pause();
                }
                LogUtils.debugWithTag(tag, "screenId :" + screenId + ", newPageIndex :" + newPageIndex);
            }
        }
    }

    public void refreshForPage(LauncherActivity launcherActivity) {
        // The value -1 remains when there is no activity or workspace to ask.
        int newPageIndex = -1;
        if(launcherActivity != null && launcherActivity.getWorkspace() != null) {
            newPageIndex = launcherActivity.getWorkspace().getCurrentPage();
        }
        onPageChanged(launcherActivity, newPageIndex);
    }

    public void pauseAds(LauncherActivity activity) {
        if(customAdv != null) {
            customAdv.pause();
        }
    }

    public void showAdView() {
        // Only a hidden ad view whose isUnScrolled() returns false is shown.
        if((customAdv != null)&&(customAdv.getVisibility() != View.VISIBLE)&&(customAdv.isUnScrolled() == false)){
            ViewUtils.show(customAdv);
        }
    }

    public void hideAdView() {
        if((customAdv != null)&&(customAdv.getVisibility() == View.VISIBLE)){
            ViewUtils.hide(new View[]{customAdv});
        }
    }

    /**
     * Hides the ad view when the first back display is shown.
     */
    @Override
    public void onResult(PrivateSpaceSwitcher.SwitchState toRemove) {
        // Only the two first-back-display states hide the ad. In this class, only the tips
        // broadcast shows it again.
        if((toRemove == PrivateSpaceSwitcher.SwitchState.DEFAULT_FIRST_BACK_DISPLAY) || (toRemove == PrivateSpaceSwitcher.SwitchState.FIRST_BACK_DISPLAY)) {
            hideAdView();
        }
    }

    /**
     * Registered for one action. Whatever the intent, it calls showAdView on the thread the
     * receiver runs on, which is the main thread for a receiver registered without a handler.
     */
    private class TipsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAdView();
        }
    }

}
