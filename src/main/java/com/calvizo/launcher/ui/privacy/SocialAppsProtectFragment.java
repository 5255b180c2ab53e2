/*
 * Runs one step of a privacy protection screen hosted by PrivacyDetectionActivity. It shows the
 * host's risk score, lists the apps loaded for a user account, and on the action button runs a
 * MediaTaskHandler request and asks the presenter to check permissions. initViews does all the
 * wiring: it loads the app list through runTask, fills the list only while the fragment is still
 * attached, and creates the presenter with a progress range starting at the score. The
 * awaitingAccessibilityReturn flag ties the button and the retry dialog to onResume, which then
 * either resumes the presenter or shows the dialog again. onComplete reports the outcome through
 * notifyStep and analytics events.
 */
package com.calvizo.launcher.ui.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.accessibility.AccessibilityMonitor;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.privacy.MediaTaskHandler;
import com.calvizo.framework.privacy.PrivacyScanListener;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.account.view.VaultDialog;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.service.AccessibilityService;
import com.calvizo.launcher.ui.fiftheditionguide.CompleteCallback;
import com.calvizo.launcher.ui.view.ViewVisibilityListener;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.FontManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialAppsProtectFragment extends BasePrivacyFragment
        implements PrivacyScanListener, CompleteCallback, ViewVisibilityListener {

    private RelativeLayout scanView;
    private CircleProgressView scanCircleView;
    private TextView scanTitleView;
    private TextView contentText;
    private TextView actionButton;
    private TextView protectAppCountText;
    private RecyclerView socialAppsList;
    private SocialAppAdapter socialAppAdapter;
    /**
     * Read only in initViews, so setHiddenCount must be called before it to have any effect.
     */
    private int hiddenCount;
    /**
     * Replaced in initViews, so it is never null even before that runs.
     */
    protected PrivacyCallback protectionController = PrivacyCallback.NO_OP;

    private AppDataSource appService;
    private UserManager2 dataModule;
    private CategoryManager appManager;
    private AccessibilityMonitor accessibilityChecker;

    /**
     * Set when the user is sent off to grant permissions, by the action button or by the retry
     * dialog's confirm, so the next onResume checks the result. That onResume clears it again.
     */
    private boolean awaitingAccessibilityReturn = false;

    @Override
    protected void initViews() {
        scanView = (RelativeLayout) rootView.findViewById(R.id.rl_scan_view);
        scanCircleView = (CircleProgressView) rootView.findViewById(R.id.scan_circle_view);
        scanTitleView = (TextView) rootView.findViewById(R.id.scan_view_title);
        contentText = (TextView) rootView.findViewById(R.id.scan_view_content);
        actionButton = (TextView) rootView.findViewById(R.id.tv_button);
        socialAppsList = (RecyclerView) rootView.findViewById(R.id.rv_privacy_social_apps);
        protectAppCountText = (TextView) rootView.findViewById(R.id.tv_protect_social_app);
        FontManager.with(activity);
        FontManager.selectFont(1);
        FontManager.applyFont(scanTitleView, contentText);
        scanTitleView.setText(getString(R.string.miss_important_messages));
        contentText.setText(getString(R.string.message_protect_content));
        // Index 1 of the colors chosen for the score becomes the scan area's background.
        int[] circleColor = new ThemeColorHelper(activity).getColors(getScanScore());
        scanView.setBackgroundColor(circleColor[1]);
        scanCircleView.setStartProgress(getScanScore());

        actionButton.setText(getHostContext().getString(R.string.ps_title_bar_right_next));
        socialAppAdapter = new SocialAppAdapter(activity);
        // Services are fetched by number and cast. If the registered service does not match the
        // cast type, this fails with ClassCastException.
        appService = (AppDataSource) activity.getAppComponent().getService(3);
        dataModule = (UserManager2) activity.getAppComponent().getService(2);
        accessibilityChecker = activity.getNetworkManager();
        appManager = appService.getCategoryManager();

        activity.runTask(new TaskStateHandler() {

            private ArrayList<AppInfo> items;

            @Override
            public void prepare() {

            }

            @Override
            public void complete(int state) {
                if (state == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against the activity finishing or the fragment being detached
                            // by the time this runs.
                            if (activity != null && !activity.isFinishing() && isAttached()) {
                                socialAppAdapter.setApps(items);
                                // The count is appended in parentheses; for example, 3 apps give
                                // the label followed by "(3)".
                                protectAppCountText.setText(activity.getString(
                                        R.string.prevent_disclosure_notifications) + "("
                                        + items.size() + ")");
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                socialAppsList.setLayoutManager(layoutManager);
                                socialAppsList.setAdapter(socialAppAdapter);
                                DividerItemDecoration divider = new DividerItemDecoration(activity, 0, R.drawable.app_item_line);
                                socialAppsList.addItemDecoration(divider);
                            }
                        }
                    });
                }
            }

            @Override
            public int getState() {
                // A null list yields state 45, which complete ignores, so the list is never filled
                // in that case.
                items = loadSocialApps();
                return items == null ? 45 : 0;
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The returned instance is unused, and logDebugInfo is called statically; the same
                // pair precedes each event in this class.
                CrashReporter.getInstance(activity);
                CrashReporter.logDebugInfo("message_protect_open");
                startProtectionTask();

            }
        });

        protectionController = new PrivacyPresenter(activity);
        // Example: a score of 60 with hiddenCount 15 gives a range of 60 to 75.
        protectionController.setProgressRange(getScanScore(), getScanScore() + hiddenCount);
        protectionController.setStepListener(this);//实现接口方法
        protectionController.setViewState(this);
    }


    public int getScanScore() {

        // Casts the host, so any activity other than PrivacyDetectionActivity makes this throw
        // ClassCastException.
        return ((PrivacyDetectionActivity) activity).getRiskScore();


    }


    private ArrayList<AppInfo> loadSocialApps() {
        // Prefers the user with role 9 and falls back to role 0.
        UserInfo account = dataModule.getUserByRole(9);
        if (account == null) {
            account = dataModule.getUserByRole(0);
        }
        return appService.getAppsForUser(account);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awaitingAccessibilityReturn) {
            // A missing notification or usage access gets the retry dialog as well: its confirm
            // opens the next missing setting (with only the accessibility check, the user was
            // sent back to the score page and never reached those settings from here).
            if (accessibilityChecker.isServiceEnabled(AccessibilityService.class.getName())
                    && LauncherDefaultUtils.hasAllPermissions(activity)) {
                protectionController.onResume();
            } else {
                showAccessibilityDialog();
            }
            // Cleared after either branch, so one return triggers at most one check until the
            // dialog's confirm sets it again.
            awaitingAccessibilityReturn = false;

            // Checked separately from the accessibility test above, so once all permissions are
            // present the button is hidden and step 2 is sent, even when the retry dialog is also
            // shown.
            if (LauncherDefaultUtils.hasAllPermissions(activity)) {
                actionButton.setVisibility(View.GONE);
                notifyStep(2);
                Log.e(TAG, "mActivity leave");
            }


        }


    }

    private void showAccessibilityDialog() {
        final VaultDialog dialog = new VaultDialog(activity);
        dialog.show();

        // Looked up after show(), once the dialog has its content. If the dialog is not showing,
        // no handlers are attached.
        TextView cancelView = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) dialog.findViewById(R.id.tv_confirm);
        TextView contentView = (TextView) dialog.findViewById(R.id.tv_content);
        if (dialog.isShowing()) {
            contentView.setText(
                    activity.getResources().getString(R.string.fail_to_update_important_messages));
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel leaves awaitingAccessibilityReturn false, so the next resume runs no
                    // check.
                    dialog.dismiss();
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before checkPermissions so the flag is already in place when the user
                    // comes back and onResume runs.
                    awaitingAccessibilityReturn = true;
                    protectionController.checkPermissions();
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_detection_protect_social_apps;
    }

    private void startProtectionTask() {
        activity.getTaskManager().runRequest(new MediaTaskHandler(activity.getAppComponent()) {
            @Override
            protected HashMap<Integer, ArrayList<Object>> getHandledItems() {
                HashMap<Integer, ArrayList<Object>> items = new HashMap<>();
                ArrayList<Object> ignoredApps = new ArrayList<>();
                items.put(-1, ignoredApps);
                return items;
            }

            @Override
            protected boolean isEnabled() {
                // Wanted while the host is still up (this returned isFinishing(), the opposite).
                Activity hostActivity = getHostActivity();
                return hostActivity != null && !hostActivity.isFinishing();
            }
        }, this);
        protectionController.checkPermissions();
        // Set right after asking for permissions, so the onResume that follows the user's return
        // runs the check there.
        awaitingAccessibilityReturn = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter is disarmed on every pause, but onResume resumes it only after a passing
        // permission check.
        protectionController.onDisarm();
    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onProtectStarted() {
    }


    /**
     * 执行完毕时被调用
     */
    @Override
    public void onComplete() {
        ConsolePrinter.printObjects(TAG, "onComplete");
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("message_protect_open_success");
        // Disarms whether or not the fragment is still attached.
        protectionController.onDisarm();
        // The toast and notifyStep need the host, so both are skipped once detached. 8 and 9 are
        // the values UpdateMessageNames labels as accessibility open success and fail.
        if (isAttached()) {
            boolean enabled = LauncherDefaultUtils.hasAllPermissions(activity);
            if (!enabled) {
                Toast.makeText(getHostActivity(), R.string.manual_open_accessibility,
                        Toast.LENGTH_SHORT).show();
            }
            notifyStep(enabled ? 8 : 9);
        }
        // The two access events are logged even when detached, each as an ok or a fail variant.
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo(LauncherDefaultUtils.hasNotificationAccess(activity) ?
                        "pd_with_assist_open_notify_ok": "pd_with_assist_open_notify_fail");
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo(LauncherDefaultUtils.hasUsageAccess(activity) ?
                        "pd_with_assist_open_status_ok" : "pd_with_assist_open_status_fail");
    }

    @Override
    public void onShown() {
        // Opposite of this view's visibility: the overlay is hidden while the view is shown and
        // shown while it is hidden.
        setOverlayShown(false);
    }

    @Override
    public void onHidden() {
        setOverlayShown(true);
    }



    public void setHiddenCount(final int count) {
        hiddenCount = count;
    }
}
