/*
 * Builds a privacy-check screen from the hosting activity's risk and protected item lists: a score
 * circle whose progress and background colour follow the activity's risk score, two item lists, a
 * next-step button and one action button. attachContext() must run first, because initViews() and
 * refresh() read the stores it pulls from the activity. initViews() finds the views, loads both
 * adapters and then calls updateScore() and updateState(), which refresh() repeats after notifying
 * the adapters. Item clicks and the next-step button go through onActionClicked(), which turns the
 * item id into a Message whose what value is passed to sendMessage(). The action button's label
 * and click handler are set again on every updateState() call, according to whether all
 * protections are on and whether the page counts as secure.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.framework.privacy.PrivacyConfigStore;
import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ViewUtils;

import java.util.ArrayList;

/**
 * Page showing the privacy score circle, the list of items still at risk and the list already
 * protected, plus the buttons for the next step. The views are rebuilt from getRiskItems() and
 * getProtectedItems() on each initViews() or refresh().
 */
public class PrivacyDetectionPage extends BasePrivacyFragment implements PrivacyItemListener, PrivacyActionListener {
    private PrivacyItemAdapter itemAdapter;
    private PrivacyItemAdapter protectedAdapter;
    /**
     * Used only by hasPendingResult(), which asks it for the user with role 9.
     */
    private UserManager2 detectionStore;
    /**
     * Its hasAllProtect() decides whether the next-step button shows and which action button
     * branch updateState() takes.
     */
    private PrivacyConfigStore protectionState;
    private MessageManager configStore;
    private RecyclerView privacyListView;
    private RecyclerView protectedListView;
    private RelativeLayout scanLayout;
    private CircleProgressView scanCircle;
    private TextView scanTitleView;
    private TextView scanContentView;
    private TextView riskTitleView;
    private TextView protectedTitleView;
    private TextView actionButton;
    private TextView riskCountView;
    private TextView protectedCountView;
    /**
     * Set from outside by setRefreshing() and reset to false at the end of initViews().
     */
    private boolean refreshing = false;
    private RelativeLayout detectionLayout;
    private View topItemView;
    private TextView nextStepButton;
    private ScrollView contentScrollView;
    private LinearLayout perfectLayout;
    private CategoryManager dataCache;
    private AppDataSource appManager;

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        // Every store is taken from the activity here, so calling initViews() or refresh() before
        // attachContext() would dereference null fields.
        protectionState = activity.getTaskManager().getConfigStore();
        configStore = activity.getDataManager();
        detectionStore = activity.getAppCache();
        // The service from getService(3) is cast to AppDataSource, so any other type there throws
        // ClassCastException.
        appManager = (AppDataSource) activity.getAppComponent().getService(3);
        dataCache = appManager.getCategoryManager();
    }

    private RelativeLayout processLayout;
    private CircleProgressView progressIndicator;
    private TextView processTitleView;
    private TextView processContentView;
    private TextView tryNowView;
    /**
     * Loaded from the global preference "open_try_now" in initViews(), defaulting to false.
     */
    private boolean openTryNow = false;

    @Override
    protected void initViews() {
        scanLayout = ((RelativeLayout) rootView.findViewById(R.id.rl_scan_view));
        scanCircle = ((CircleProgressView) rootView.findViewById(R.id.scan_circle_view));
        scanTitleView = ((TextView) rootView.findViewById(R.id.scan_view_title));
        scanContentView = ((TextView) rootView.findViewById(R.id.scan_view_content));
        riskTitleView = ((TextView) rootView.findViewById(R.id.tv_title_1));
        protectedTitleView = ((TextView) rootView.findViewById(R.id.tv_title_2));
        actionButton = ((TextView) rootView.findViewById(R.id.tv_button));
        riskCountView = ((TextView) rootView.findViewById(R.id.tv_title_1_num));
        protectedCountView = ((TextView) rootView.findViewById(R.id.tv_title_2_num));
        contentScrollView = ((ScrollView) rootView.findViewById(R.id.sv_content_view));
        perfectLayout = ((LinearLayout) rootView.findViewById(R.id.perfect_view));
        topItemView = rootView.findViewById(R.id.top_item_view);
        nextStepButton = ((TextView) rootView.findViewById(R.id.tv_button_next_step));
        nextStepButton.setText(getResources().getString(R.string.privacy_to_protect));
        // The button acts on the first risk item only; with an empty risk list a click does
        // nothing beyond the log call.
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged only while not every protection is on.
                if (!protectionState.hasAllProtect()) {
                    CrashReporter.getInstance(activity);
                    CrashReporter.logDebugInfo("privacy_detect_immediate_protection_click");
                }
                ArrayList<ProtectionItem> list = getRiskItems();
                if (!AndroidUtils.isEmpty(list)) {
                    onActionClicked(list.get(0));
                }
            }
        });
        // The button is hidden when every protection is on or no risk items remain, and shown
        // otherwise; refresh() applies the same rule.
        if (protectionState.hasAllProtect()) {
            nextStepButton.setVisibility(View.GONE);
        } else if (getRiskItems().isEmpty()) {
            nextStepButton.setVisibility(View.GONE);
        } else {
            nextStepButton.setVisibility(View.VISIBLE);
        }

        FontManager.with(activity);
        FontManager.selectFont(1);
        // Applies the font chosen by selectFont(1) to the scan title and content text.
        FontManager.applyFont(scanTitleView,scanContentView);

        detectionLayout = ((RelativeLayout) rootView.findViewById(R.id.activity_privacy_detection));
        processLayout = ((RelativeLayout) rootView.findViewById(R.id.process_parent));
        progressIndicator = ((CircleProgressView) rootView.findViewById(R.id.progress_indicator));
        processTitleView = ((TextView) rootView.findViewById(R.id.process_result_description_title));
        processContentView = ((TextView) rootView.findViewById(R.id.process_result_description_content));
        tryNowView = ((TextView) rootView.findViewById(R.id.try_now));
        privacyListView = ((RecyclerView) rootView.findViewById(R.id.rv_privacy_view_1));
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        LinearLayoutManager manager1 = new LinearLayoutManager(activity);
        privacyListView.setLayoutManager(manager);
        privacyListView.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.privacy_item_line));
        protectedListView = ((RecyclerView) rootView.findViewById(R.id.rv_privacy_view_2));
        protectedListView.setLayoutManager(manager1);
        protectedListView.addItemDecoration(new DividerItemDecoration(activity, 0, R.drawable.privacy_item_line));
        openTryNow = ((Boolean) GlobalPrefs.getGlobalPref(activity, "open_try_now", false));
        // Adapters are created once and kept across later initViews() calls; only their items are
        // reloaded.
        if (itemAdapter == null) {
            itemAdapter = new PrivacyItemAdapter(getContext(), this);
        }
        itemAdapter.setItems(getRiskItems());
        privacyListView.setAdapter(itemAdapter);
        if (protectedAdapter == null) {
            protectedAdapter = new PrivacyItemAdapter(getContext(), this);
        }
        protectedAdapter.setItems(getProtectedItems());
        protectedListView.setAdapter(protectedAdapter);
        // Score and state are computed after both adapters hold their items, because updateState()
        // reads the adapters' counts through updateCounts().
        updateScore();
        updateState(isSecure());
        refreshing = false;
    }

    public void setRefreshing(boolean b) {
        refreshing = b;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_detection;
    }

    private void updateCounts() {
        // The count is written with a trailing space, for example 3 items gives "3 ".
        riskCountView.setText(String.valueOf(new StringBuilder().append(itemAdapter.getItemCount()).append(" ").toString()));
        riskTitleView.setText(getString(R.string.risk_require_manual_repair));
        // The protected count and title are only written when the protected adapter holds at least
        // one item; otherwise they keep whatever text they had.
        if (protectedAdapter.getItemCount() != 0) {
            protectedCountView.setText(String.valueOf(new StringBuilder().append(protectedAdapter.getItemCount()).append(" ").toString()));
            protectedTitleView.setText(getString(R.string.items_are_protected));
        }
    }

    public void updateScore() {
        // With no risk items the circle and colour use 100, whatever getScore() returns.
        Log.e("TAG", "updateCircleScore == " + getScore());
        if (getRiskItems().size() == 0) {
            // Index 1 of the array from ThemeColorHelper.getColors() is used as the background
            // colour of the scan area.
            int color = new ThemeColorHelper(activity).getColors(100f)[1];
            scanLayout.setBackgroundColor(color);
            setScoreProgress(100);
        } else {
            int score = getScore();
            int color = new ThemeColorHelper(activity).getColors(score)[1];
            scanLayout.setBackgroundColor(color);
            setScoreProgress(score);
        }
    }

    private void setScoreProgress(int byScore) {
        // Scores above 100 are clamped, so 130 draws the same full circle as 100; the complete
        // icon stays off in both branches.
        if (byScore >= 100) {
            scanCircle.setProgressWithAnimation(100f);
            scanCircle.setDisplayCompleteIcon(false);
        } else {
            scanCircle.setProgressWithAnimation(byScore);
            scanCircle.setDisplayCompleteIcon(false);
        }
    }

    public void updateState(boolean isSecure) {
        int size = getRiskItems().size();
        if (isSecure) {
            scanTitleView.setText(getResources().getString(R.string.high_security));
            scanContentView.setText(getResources().getString(R.string.no_security_hazard));
            contentScrollView.setVisibility(View.GONE);
            perfectLayout.setVisibility(View.VISIBLE);
        } else {
            // For example two risk items give the text "2 " followed by the manual repair string
            // and the low_risk title.
            scanContentView.setText(size + " " + getResources().getString(R.string.risk_require_manual_repair));
            // Only sizes 1 to 3 set a title; any other count leaves the title text from the
            // previous call unchanged.
            if (size == 1) {
                scanTitleView.setText(getResources().getString(R.string.low_security));
            } else if (size == 2) {
                scanTitleView.setText(getResources().getString(R.string.low_risk));
            } else if (size == 3) {
                scanTitleView.setText(getResources().getString(R.string.high_risk));
            }
        }

        // Counts are rewritten on every state change, before the views are shown or hidden below.
        updateCounts();
        // Four cases: all protected and secure gives Finish; all protected but not secure gives
        // Ignore all; secure without all protections gives Finish; otherwise the list headers are
        // hidden and the button reads Maybe later.
        if (protectionState.hasAllProtect()) {
            showFinishedViews();
            if (isSecure) {
                actionButton.setText(getResources().getString(R.string.finish));
                actionButton.setTextColor(Color.WHITE);
                actionButton.setBackground(getResources().getDrawable(R.drawable.bg_privacy_button_shape_selet));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishDetection();
                        activity.finish();
                    }
                });
            } else {
                actionButton.setText(getString(R.string.ignore_all));
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records protection 127 with the current time in milliseconds, then
                        // empties the list returned by getRiskItems() before closing the activity.
                        protectionState.recordProtection(127, System.currentTimeMillis());
                        getRiskItems().clear();
                        activity.finish();
                    }
                });
            }
        } else if (isSecure) {
            actionButton.setText(getResources().getString(R.string.finish));
            actionButton.setTextColor(Color.WHITE);
            actionButton.setBackground(getResources().getDrawable(R.drawable.bg_privacy_button_shape_selet));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishDetection();
                    activity.finish();
                }
            });
        } else {
            hideProtectionViews();
            actionButton.setText(getResources().getString(R.string.maybe_later));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashReporter.getInstance(activity);
                    CrashReporter.logDebugInfo("privacy_detected_after_the_click");
                    activity.finish();
                }
            });
        }
    }

    private void finishDetection() {
        // registerActivityReceiver() is called on every finish, even when no result is pending,
        // since both values are read before the check.
        boolean hasPendingResult = hasPendingResult();
        boolean isRegister = ((PrivacyDetectionActivity) getActivity()).registerActivityReceiver();
        // The completion broadcast goes out only when a pending result exists and
        // registerActivityReceiver() returned false; in every case the activity is finished.
        if (hasPendingResult && !isRegister) {
            sendCompleteBroadcast();
            activity.finish();
        } else {
            activity.finish();
        }
    }

    private boolean hasPendingResult() {
        // A result counts as pending when the detection store has a user for role 9.
        return detectionStore.getUserByRole(9) != null;
    }

    private void sendCompleteBroadcast() {
        Intent intent = new Intent();
        // The broadcast carries only the action "privacy_detection_complete" and no extras.
        intent.setAction("privacy_detection_complete");
        activity.sendBroadcast(intent);
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("message_box_complete_click");
    }

    @Override
    public void onItemClicked(PrivacyItemView view, ProtectionItem item) {
    }

    @Override
    public void onItemToggled(PrivacyItemView view, ProtectionItem item) {
        // A toggle rebinds the same view with the item and this page as listener, so the view
        // redraws from the item's current state.
        view.bind(item, this);
    }

    // Apps whose category title equals the title of category 2064384.
    private ArrayList<AppInfo> filterAppItems() {
        // Works on a new list copied from getAllApps(), and the reference title for category
        // 2064384 is looked up again for each app.
        ArrayList<AppInfo> temp = new ArrayList(appManager.getAllApps());
        ArrayList<AppInfo> result = new ArrayList();
        for (int i = 0; i < temp.size(); i++) {
            AppInfo app = temp.get(i);
            int categoryId = app.categoryId;
            String categoryName = dataCache.getCategoryTitle(categoryId);
            // Apps whose category has an empty or missing title are skipped before the comparison.
            if (TextUtils.isEmpty(categoryName)) {
                continue;
            }
            if (dataCache.getCategoryTitle(2064384).equals(categoryName)) {
                result.add(app);
            }
        }
        return result;
    }

    @Override
    public void onItemLongClicked(PrivacyItemView view, ProtectionItem item) {
        // A long click rebinds the view with the number of apps that filterAppItems() finds.
        view.bind(item, filterAppItems().size());
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onActionClicked(ProtectionItem item) {
        // With no risk items left, nothing is sent. Ids other than 1, 48 and 64 are ignored as
        // well.
        if (!AndroidUtils.isEmpty(getRiskItems())) {
            if (item.id == 1) {
                onAppProtectClick();
            } else if (item.id == 48) {
                onMediaProtectClick();
            } else if (item.id == 64) {
                onMessageProtectClick(item);
            }
        }
    }

    private void onAppProtectClick() {
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("app_protect_on_click");
        Message message = Message.obtain();
        message.what = 15;
        sendMessage(message);
    }

    public void onMediaProtectClick() {
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("media_protect_on_click");
        Message message;
        // Without storage permission, a PermissionRequest with code 9 runs instead and no message
        // is sent, so the user has to tap again after granting.
        if (!PermissionHelper.hasStoragePermission(activity)) {
            activity.runTask(new PermissionRequest(activity, getString(R.string.permissions_storage_media_description), 9, PermissionHelper.STORAGE_PERMISSIONS));
        } else {
            message = Message.obtain();
            message.what = 16;
            sendMessage(message);
        }
    }

    public void onMessageProtectClick(ProtectionItem item) {
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("message_protect_on_click");
        Message message = Message.obtain();
        // An item that has sub-items sends what 17 and is marked needsAttention; an item with an
        // empty sub-item list sends 18.
        if (item.getItems().size() != 0) {
            message.what = 17;
            item.needsAttention = true;
        } else {
            message.what = 18;
        }
        sendMessage(message);
    }

    public int getScore() {
        // Reads the score from the hosting activity, so this page only works inside
        // PrivacyDetectionActivity; any other activity throws ClassCastException.
        return ((PrivacyDetectionActivity) activity).getRiskScore();
    }

    public void hideProtectionViews() {
        // The risk list itself stays visible; only the headers, counts, the protected list and the
        // top item view are hidden.
        ViewUtils.hideViews(riskTitleView, riskCountView, protectedTitleView, protectedCountView, protectedListView, topItemView);
    }

    /**
     * Once every protection is on, the protected list and its count are shown (they used to be
     * hidden here as well, so the protected list never showed).
     */
    public void showFinishedViews() {
        ViewUtils.hideViews(riskTitleView, riskCountView);
        ViewUtils.showViews(protectedTitleView, protectedCountView, protectedListView, topItemView);
    }

    /**
     * Only notifies the adapters; their items are not reloaded from getRiskItems() or
     * getProtectedItems() here, unlike in initViews().
     */
    public void refresh() {
        // Either adapter may still be null if initViews() has not run yet.
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
        if (protectedAdapter != null) {
            protectedAdapter.notifyDataSetChanged();
        }
        if (protectionState.hasAllProtect()) {
            nextStepButton.setVisibility(View.GONE);
        } else if (getRiskItems().isEmpty()) {
            nextStepButton.setVisibility(View.GONE);
        } else {
            nextStepButton.setVisibility(View.VISIBLE);
        }
        // Score and state are recomputed after the adapters are notified, so the counts written by
        // updateCounts() match the adapters' current sizes.
        updateScore();
        updateState(isSecure());
    }
}
