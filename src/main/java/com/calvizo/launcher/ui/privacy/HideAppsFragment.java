/*
 * Lets the user choose apps to hide during the privacy detection flow, in one of two modes chosen
 * by PrivacyConfigStore.hasAppProtect(). In protect mode it shows a four-column grid over allApps,
 * which the host supplies through setAllApps. Otherwise it shows a grouped list: the hidden apps
 * form the first group, and the other visible apps are grouped by category title. initAdapters
 * runs a task whose getState loads the hidden and visible split through loadSelectedApps and fills
 * the adapter for the current mode; its complete step then attaches the layout manager on the UI
 * thread. The action button calls loadApps, which sends the chosen apps under key 1 to the
 * PrivacyManager with this fragment as listener, and onCountChanged turns the outcome into a step
 * number.
 */
package com.calvizo.launcher.ui.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.privacy.MediaTaskHandler;
import com.calvizo.framework.privacy.PrivacyConfigStore;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.privacy.PrivacyScanListener;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.AppGroupUtils;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.GlobalPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 隐藏app fragment
 */
public class HideAppsFragment extends BasePrivacyFragment implements View.OnClickListener, PrivacyScanListener, GroupedAppAdapter.SelectionListener {

    private RecyclerView hideAppsList;
    private RelativeLayout scanView;
    /**
     * Apps currently hidden for the chosen user, as returned by loadSelectedApps; in list mode its
     * size is the count shown once loading completes.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    /**
     * Apps not in the hidden list. loadSelectedApps appends to it or replaces it with the full app
     * list, and fillTabs groups its members by category; getState clears it before each reload.
     */
    private ArrayList<AppInfo> unhiddenApps = new ArrayList<>();
    /**
     * Full app list from setAllApps. In protect mode it is the grid's data, so a grid position is
     * an index into it, and its size is the count shown after loading.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<>();
    private PrivacyManager dataLoader;
    private AppDataSource appRepository;
    private UserManager2 userManager;
    private CategoryManager labelResolver;
    /**
     * Group titles in the order their first app was seen, starting with "Hide Apps"; each title is
     * a key of tabApps.
     */
    private List<String> tabTitles = new ArrayList<>();
    private Map<String, ArrayList<AppInfo>> tabApps = new HashMap<>();
    private GroupedAppAdapter hideAppsAdapter;
    private AppSelectAdapter gridAdapter;
    /**
     * Passed to both adapters in initAdapters, so setHandler has to run before onViewCreated for
     * them to receive it.
     */
    private Handler handler;
    private TextView actionButton;
    /**
     * Its hasAppProtect() picks the mode throughout this class: a selectable grid over allApps
     * with a "to protect" button, or a grouped list with a "next" button.
     */
    private PrivacyConfigStore protectState;
    private CircleProgressView scanCircleView;
    private TextView hiddenCountView;
    private TextView scanTitleView;
    private TextView scanContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to be a PrivacyDetectionActivity, since the cast fails otherwise;
        // protectState is read here because every later step depends on it.
        protectState = ((PrivacyDetectionActivity) getActivity()).getTaskManager().getConfigStore();
    }

    @Override
    protected void initViews() {
        scanView = rootView.findViewById(R.id.rl_scan_view);
        scanCircleView = rootView.findViewById(R.id.scan_circle_view);
        hiddenCountView = rootView.findViewById(R.id.tv_hide_apps_num);
        scanTitleView = rootView.findViewById(R.id.scan_view_title);
        scanContentView = rootView.findViewById(R.id.scan_view_content);
        hideAppsList = rootView.findViewById(R.id.rv_privacy_hide_apps);
        actionButton = rootView.findViewById(R.id.tv_button);
        //font
        FontManager.with(activity);
        FontManager.selectFont(1);
        FontManager.applyFont(scanTitleView, scanContentView);
        // The risk score serves as a color selector: the second color ThemeColorHelper returns for
        // it becomes the header background, and the same score is the circle's start progress.
        int bgColor = new ThemeColorHelper(activity).getColors(getProgressColor())[1];
        scanView.setBackgroundColor(bgColor);
        scanCircleView.setStartProgress(getProgressColor());
        scanTitleView.setText(getResources().getString(R.string.save_privacy));
        scanContentView.setText(getResources().getString(R.string.prevent_expose_privacy_apps_from_guest_account));
        if (protectState.hasAppProtect()) {
            actionButton.setText(getResources().getString(R.string.to_protect));
        } else {
            actionButton.setText(getResources().getString(R.string.ps_title_bar_right_next));
        }
        actionButton.setOnClickListener(this);
        //mark hide apps page opened
        ((PrivacyDetectionActivity) activity).getPrefs().edit().putBoolean("privacy_detection_hide_app_opened_before", true).apply();
    }

    /**
     * The activity's risk score, read again on each call.
     */
    private int getProgressColor() {
        return ((PrivacyDetectionActivity) activity).getRiskScore();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the apps to hide under key 1 and registers this fragment as the PrivacyScanListener
     * for onProtectStarted and onCountChanged. The item map is built inside getHandledItems rather
     * than here.
     */
    private void loadApps() {
        dataLoader.runRequest(new MediaTaskHandler(activity.getAppComponent()) {
            @Override
            protected HashMap<Integer, ArrayList<Object>> getHandledItems() {
                HashMap<Integer, ArrayList<Object>> values = new HashMap<>();
                // In protect mode it sends the stored hidden apps plus every grid selection not
                // already among them; stored [A, B] with grid selection [B, C] sends [A, B, C].
                // Grid choices only add, so deselecting in the grid never removes a stored app.
                if (protectState.hasAppProtect()) {
                    ArrayList<AppInfo> currSelectedApps = gridAdapter.getSelectedApps();
                    ArrayList lastSelectedApps = loadSelectedApps();
                    for (int i = 0; i < currSelectedApps.size(); i++) {
                        AppInfo appInfo = currSelectedApps.get(i);
                        if (!lastSelectedApps.contains(appInfo)) {
                            lastSelectedApps.add(appInfo);
                        }
                    }
                    values.put(1, lastSelectedApps);
                } else {
                    // In list mode the adapter's selection is sent as it stands, with no merge
                    // against the stored list.
                    ArrayList selectedApps = hideAppsAdapter.getSelectedApps();
                    values.put(1, selectedApps);
                }
                return values;
            }

            @Override
            protected boolean isEnabled() {
                // The result is wanted while the page's activity is still up (this returned
                // isFinishing(), the opposite, so the result never came back).
                Activity activity = HideAppsFragment.this.getActivity();
                return activity != null && !activity.isFinishing();
            }
        }, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataLoader is only set here, and loadApps, its only user, runs only from the button
        // click.
        dataLoader = activity.getTaskManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapters();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearLists();
    }

    /**
     * Gets the app repository (manager 3) and the user manager (manager 2), then builds both
     * adapters whatever the mode, since loadApps and refreshCount choose between them later. The
     * task's getState loads the data and feeds the adapter for the current mode; complete, on a 0
     * result, switches to the UI thread to set the count and attach the matching layout manager
     * and adapter.
     */
    private void initAdapters() {
        appRepository = (AppDataSource) activity.getAppComponent().getManager(3);
        userManager = (UserManager2) activity.getAppComponent().getManager(2);
        labelResolver = appRepository.getCategoryManager();
        hideAppsAdapter = new GroupedAppAdapter(activity, handler, this);
        gridAdapter = new AppSelectAdapter(activity, handler);
        activity.runTask(new TaskStateHandler() {

            // Held weakly so the pending task does not keep a finished activity alive; the UI step
            // checks it again before touching views.
            WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);


            @Override
            public void prepare() {

            }

            @Override
            public void complete(int result) {
                // getState returns 0 on its only path; any other result would leave the list
                // without an adapter.
                if (result == 0) {
                    activityRef.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drop the update if the activity went away or is finishing while the
                            // load ran, or if isDetached() holds.
                            if (activityRef.get() == null || activityRef.get().isFinishing() || HideAppsFragment.this.isDetached()) {
                                return;
                            }
                            if (protectState.hasAppProtect()) {
                                // The first count is the total app count in protect mode but the
                                // number of already hidden apps in list mode.
                                updateHiddenCount(allApps.size());
                            } else {
                                updateHiddenCount(selectedApps.size());
                            }
                            if (protectState.hasAppProtect()) {
                                hideAppsList.setLayoutManager(new GridLayoutManager(activityRef.get(), 4));
                                hideAppsList.setAdapter(gridAdapter);
                                hideAppsList.addItemDecoration(new DividerItemDecoration(activityRef.get(), 0, R.drawable.app_item_line));
                                gridAdapter.setOnItemClickListener(new AppSelectAdapter.AppItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int pos) {
                                        // Toggles the tapped app in the grid's selection, then
                                        // stores the selection size through setSelectedIndex,
                                        // which refreshCount reads back as the count. Tapping two
                                        // unselected apps leaves a size of 2, and each tap reports
                                        // step 12 to the host.
                                        AppInfo appInfo = allApps.get(pos);
                                        if (!gridAdapter.getSelectedApps().contains(appInfo)) {
                                            gridAdapter.getSelectedApps().add(appInfo);
                                        } else {
                                            gridAdapter.getSelectedApps().remove(appInfo);
                                        }
                                        gridAdapter.setSelectedIndex(gridAdapter.getSelectedApps().size());
                                        notifyStep(12);
                                        gridAdapter.notifyItemChanged(pos);
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
                                hideAppsList.setLayoutManager(layoutManager);
                                hideAppsList.setAdapter(hideAppsAdapter);
                                hideAppsList.addItemDecoration(new DividerItemDecoration(activityRef.get(), 0, R.drawable.app_item_line));
                            }
                        }
                    });
                }
            }

            @Override
            public int getState() {
                // Both lists are reset before the reload because loadSelectedApps appends to
                // unhiddenApps; selectedApps is then replaced by the fresh result.
                unhiddenApps.clear();
                selectedApps.clear();
                //被隐藏的app
                selectedApps = loadSelectedApps();
                // Protect mode only hands allApps to the grid; the grouped list also needs the
                // hidden list and the category groups built by fillTabs.
                if (protectState.hasAppProtect()) {
                    gridAdapter.setApps(allApps);
                } else {
                    hideAppsAdapter.setSelectedApps(selectedApps);
                    fillTabs(activityRef.get());
                }
                return 0;
            }
        });
    }

    /**
     * Group "Hide Apps" holds the hidden apps. Each visible app that is not hidden goes into the
     * group named by its category title, falling back to the title for Integer.MIN_VALUE; the app
     * is left out if that title is empty too. For example, visible A (Games), B (Tools) and C
     * (Games) give titles [Hide Apps, Games, Tools] and Games → [A, C], before AppGroupUtils
     * arranges the titles.
     */
    private void fillTabs(Activity activity) {
        tabTitles.add("Hide Apps");
        // A copy, so later changes to selectedApps do not change this group's rows.
        tabApps.put("Hide Apps", (ArrayList<AppInfo>) selectedApps.clone());
        // 将可见列表与应用分类信息相匹配
        for (AppInfo applicationInfo : unhiddenApps) {
            if (!selectedApps.contains(applicationInfo)) {
                // 获取应用的分类信息
                int categoryId = applicationInfo.categoryId;
                String title = labelResolver.getCategoryTitle(categoryId);
                if (TextUtils.isEmpty(title)) {
                    title = labelResolver.getCategoryTitle(Integer.MIN_VALUE);
                }
                if (!TextUtils.isEmpty(title)) {
                    if (tabApps.get(title) == null) {
                        tabTitles.add(title);
                        ArrayList<AppInfo> list = new ArrayList<>();
                        list.add(applicationInfo);
                        tabApps.put(title, list);
                    } else {
                        tabApps.get(title).add(applicationInfo);
                    }
                }
            }
        }
        // Without an activity the groups are still built, but they never reach the adapter.
        if (activity != null) {
            AppGroupUtils.arrangeGroupTitles(activity, tabTitles);
            hideAppsAdapter.setGroupedApps(tabApps);
            hideAppsAdapter.setGroupTitles(tabTitles);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_detection_hide_apps;
    }

    /**
     * Ignored unless isAdded() holds and isDetached() does not. A positive count enables the button; zero leaves
     * it as it was. The label ends with the count, for example "(3)".
     */
    public void updateHiddenCount(int hiddenCount) {
        if (!isAdded() || isDetached()) {
            return;
        }
        if (hiddenCount > 0) {
            actionButton.setEnabled(true);
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_privacy_button_shape_selet));
        }
        this.hiddenCountView.setText(getString(R.string.select_app_which_not_want_be_peeped) + "(" + String.valueOf(hiddenCount)
                + ")");
    }

    /**
     * In protect mode the count is the grid's selected index, which the grid click keeps equal to
     * the selection size.
     */
    public void refreshCount() {
        if (protectState.hasAppProtect()) {
            updateHiddenCount(gridAdapter.getSelectedIndex());
        } else {
            int selectedCount = hideAppsAdapter.getSelectedCount();
            updateHiddenCount(selectedCount);
        }
    }

    @Override
    public void onProtectStarted() {
        Log.e("TAG", "onProtectStarted() ");
    }

    @Override
    public void onCountChanged(int remaining) {
        // Results are dropped once the activity is gone or finishing. A remaining count of 0 is
        // logged as success, broadcast and reported as step 4; any other value is logged as
        // failure and reported as step 5.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (remaining == 0) {
                CrashReporter.getInstance(this.activity);
                CrashReporter.logDebugInfo("app_hide_protect_success");
                // the home screen puts the public space's apps on its screen and shows the tips
                activity.sendBroadcast(new Intent("action_app_project_complete"));
                //通知结果
                if (isAdded()) {
                    notifyStep(4);
                }
            } else {
                CrashReporter.getInstance(this.activity);
                CrashReporter.logDebugInfo("app_hide_protect_fail");
                if (isAdded()) {
                    notifyStep(5);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the action button is handled; it logs the click and starts loadApps whatever its
        // label says.
        switch (view.getId()) {
            case R.id.tv_button:
                //统计保护还是next点击次数
                CrashReporter.getInstance(activity);
                CrashReporter.logDebugInfo("app_hide_protect_on_click");
                loadApps();
                break;

            default:
                break;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 加载所被隐藏的应用
     */
    private ArrayList<AppInfo> loadSelectedApps() {
        // Splits every app into hidden ones, which are returned, and the rest, which go to
        // unhiddenApps, for one user. That user is the role 9 user if it exists, otherwise the
        // role 0 user once the default user was created, otherwise the public space user, and null
        // when the fragment has no activity.
        ArrayList<AppInfo> apps = new ArrayList<>();
        //从系统应用中获取所有appinfo
        ArrayList<AppInfo> appList = new ArrayList<>(appRepository.getAllApps());
        UserInfo privateUser = userManager.getUserByRole(9);
        PrivacyDetectionActivity activity = (PrivacyDetectionActivity) getActivity();
        UserInfo defaultUser;
        if (activity != null) {
            boolean created = activity.getPrefs().getBoolean("launcher.default_user_created", false);
            defaultUser = privateUser == null ? created ? userManager.getUserByRole(0) : userManager.getPublicSpaceUser() : privateUser;
        } else {
            defaultUser = null;
        }
        ArrayList<AppInfo> hiddenApps = appRepository.getHiddenApps(defaultUser);
        boolean isGuestSpaceCreated = getActivity() != null ? (boolean) GlobalPrefs.getGlobalPref(getActivity(), "sp_key_public_space_create", false) : false;
        // With a guest space created and no stored hidden list, nothing counts as hidden: every
        // app is visible and the returned list is empty. Without a guest space, a missing list
        // falls back to getDefaultHiddenApps(9).
        if (isGuestSpaceCreated && hiddenApps == null) {
            unhiddenApps = appList;
        } else {
            if (hiddenApps == null) {
                hiddenApps = appRepository.getDefaultHiddenApps(9);
            }
            for (AppInfo app : appList) {
                if (hiddenApps.contains(app)) {
                    apps.add(app);
                } else {
                    unhiddenApps.add(app);
                }
            }
        }
        return apps;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearLists();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        clearLists();
    }

    /**
     * Runs from onDetach(), onStop() and onDestroyView(), so it can be called several times in a row.
     * The selection list is dropped, not emptied: GroupedAppAdapter holds the same list, and
     * emptying it on onStop (the user looking at settings) made "protect" send an empty hidden
     * list. The groups and tab titles are dropped the same way, so the groups do not repeat when
     * the view is made again.
     */
    private void clearLists() {
        selectedApps = new ArrayList<>();
        tabApps = new HashMap<>();
        tabTitles = new ArrayList<>();
    }

    /**
     * The list is kept as given, not copied, and must be set before the load task runs for protect
     * mode to show anything.
     */
    public void setAllApps(ArrayList<AppInfo> allApps) {
        this.allApps = allApps;
    }

    @Override
    public void onSelectionChanged() {
        // Unlike updateHiddenCount, this also disables the button and switches to the unselected
        // background when the selection drops to 0.
        if (hideAppsAdapter.getSelectedCount() > 0) {
            actionButton.setEnabled(true);
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_privacy_button_shape_selet));
        } else {
            actionButton.setEnabled(false);
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_privacy_button_shape_unselet));
        }
    }

}
