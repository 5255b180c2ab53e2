/*
 * Builds the launcher's main settings screen: rows that open sub-screens, a rating dialog, the
 * wallpaper picker or the message box, plus a message-count label. initViews finds the views, sets
 * the gesture row's visibility and the email row's icon, and then bindClickListeners sends most
 * rows to onClick and gives two rows their own listeners. onResume and onPermissionStateChanged
 * both call refreshMessageCount, which totals message counts through activity.runOnMainThread and
 * hands the total to messageHandler. The wallpaper row asks for storage permission when it is
 * missing, and request code 9 ties that request to onPermissionsGranted and onPermissionsDenied.
 */
package com.calvizo.launcher.account.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.framework.util2.AppSettingsDialog;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.DefaultHomeGuide;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.account.util.VoidCallback;
import com.calvizo.launcher.activity.MessageBoxActivity;
import com.calvizo.launcher.activity.WallpaperCropActivity;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.DeviceInfo;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ViewUtils;

import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, PermissionHelper.PermissionCallback, VoidCallback {
    protected AlertDialog evaluationDialog;
    private RelativeLayout userSettingsLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout feedbackLayout;
    private TextView titleText;
    private View defaultDesktopView;
    private RelativeLayout backLayout;
    private DefaultHomeGuide emailHelper;
    protected View emailLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout gestureLayout;
    private TextView messageBoxTitle;
    private View messageBoxParent;
    /**
     * Bound to the main looper, so the setText below runs on the UI thread whichever thread sends
     * the message.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 986:
                    final String titlePrefix = activity.getString(R.string.launcher_setting_message_box_title);
                    // A count of 0 or less adds no suffix; for example, 5 turns the title into
                    // "title (5)".
                    final String countStr = msg.arg1 <= 0 ? "" : (" (" + msg.arg1 + ")");
                    messageBoxTitle.setText(titlePrefix + countStr);
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back_settings);
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_user_settings);
        gestureLayout = (RelativeLayout) rootView.findViewById(R.id.rl_blabla_gesture);
        // The gesture row's visibility is changed only when a user of role 9 exists; otherwise it
        // keeps its layout default.
        if(activity.getAppCache().getUserByRole(9) != null) {
            if(LauncherDefaultUtils.isHomeDefaultByResolver(activity)) {
                ViewUtils.show(gestureLayout);
            }else {
                ViewUtils.hide(new View[]{gestureLayout});
            }
        }
        userSettingsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_set_lock_screen_background);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about_us);
        titleText = (TextView) rootView.findViewById(R.id.tv_title_name);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_evaluation_feedback);
        titleText.setText(getResources().getString(R.string.blabla_settings));
        defaultDesktopView = rootView.findViewById(R.id.rl_set_default_desktop);
        messageBoxParent = rootView.findViewById(R.id.message_box_parent);
        // Created on every view setup; onStop hides its guide and onDestroy releases it.
        emailHelper = new DefaultHomeGuide(getActivity());
        messageBoxTitle = (TextView) rootView.findViewById(R.id.message_box_title);
        // The email row's icon below is the fill-in drawable when no cached Google accounts are
        // found, and an arrow otherwise.
        emailLayout = rootView.findViewById(R.id.set_email_layout);

        ((ImageView)rootView.findViewById(R.id.enter_email_icon)).setImageResource(AndroidUtils.isNullOrEmpty(
                DeviceInfo.getCachedGoogleAccounts(activity))
                ? R.drawable.launchersettings_icon_fillin
                : R.drawable.general_arrow);

        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so the count and the default-desktop row reflect changes made
        // on other screens.
        refreshMessageCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        emailHelper.release();
    }

    private void refreshMessageCount(){
        // The default-desktop row is hidden once emailHelper reports isGranted and shown again
        // otherwise.
        defaultDesktopView.setVisibility(emailHelper.isGranted() ? View.GONE : View.VISIBLE);
        final MessageManager messageManager = activity.getDataManager();
        activity.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each of ids 1 and 2 adds to the total only when notifications are enabled for
                // it; for example, counts of 3 and 2 with both enabled give 5.
                int totalCount = 0;
                if (messageManager.isNotificationEnabled(1)) {
                    totalCount += messageManager.countMessages(-1L, 1, 64);
                }
                if (messageManager.isNotificationEnabled(2)) {
                    totalCount += messageManager.countMessages(-1L, 2, 64);
                }
                Message msg = new Message();
                msg.what = 986;
                msg.arg1 = totalCount;
                messageHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_launcher_settings;
    }

    private void bindClickListeners(){
        // These seven views send their clicks to onClick, while defaultDesktopView and
        // messageBoxParent get their own listeners below.
        ViewUtils.setOnClickListener(this, new View[]{
                backLayout,
                settingsLayout,
                gestureLayout, aboutLayout, userSettingsLayout, feedbackLayout, emailLayout});

        defaultDesktopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailHelper.showGuide();
            }
        });

        messageBoxParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageBox();
            }
        });
    }

    private void openMessageBox(){
        Intent intent = new Intent(activity, MessageBoxActivity.class);
        startActivity(intent);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10099);
    }

    private void openWallpaperPicker(){
        // Log. 打开锁屏壁纸
        CrashReporter.getInstance(getActivity());
        // Logged before the permission check, so the event is recorded even when permission is
        // then denied.
        CrashReporter.logDebugInfo("desktop_lock_screen");
        // With permission the picker opens at once. Otherwise the request uses code 9, the only
        // code that onPermissionsGranted and onPermissionsDenied act on.
        if(PermissionHelper.hasStoragePermission(activity)){
            Intent wallpaperIntent = new Intent(getActivity(), WallpaperCropActivity.class);
            // The same trigger source 0 is set in onPermissionsGranted; both launch paths must
            // stay in step.
            wallpaperIntent.putExtra("wallpaper_trigger_source", 0);
            activity.startActivity(wallpaperIntent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else {
            //Begin permissions check flow
            PermissionRequest request = new PermissionRequest(
                    activity,
                    getString(R.string.permissions_storage_wallpapers_description),
                    9,
                    PermissionHelper.STORAGE_PERMISSIONS);
            activity.runTask(request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_user_settings:
                // Log. 打开用户与系统设置
                CrashReporter.getInstance(getActivity());
                CrashReporter.logDebugInfo("desktop_user_settings");
                UserSystemSettingsFragment userSettingsFragment = new UserSystemSettingsFragment();
                Bundle args = new Bundle();
                // UserSystemSettingsFragment receives "back" as false.
                args.putBoolean("back", false);
                userSettingsFragment.setArguments(args);
                activity.addFragment(userSettingsFragment, 2, true);
                break;

            case R.id.set_email_layout:
                activity.addFragment(new FillInEmailFragment(), 2, true);
                break;
            case R.id.rl_blabla_gesture:
                // Log. 打开手势设置
                CrashReporter.getInstance(getActivity());
                CrashReporter.logDebugInfo("desktop_blabla_gesture");
                GestureFragment settingsShortcutApppickerFragment = new GestureFragment();
                activity.addFragment(settingsShortcutApppickerFragment, 2, true);
                break;
            case R.id.rl_set_lock_screen_background:this.openWallpaperPicker();
                break;
            case R.id.rl_evaluation_feedback:
                // The dialog is built on the first tap and reused after that; showEvaluateDialog
                // only builds it, so this show call is what displays it.
                if (evaluationDialog == null){
                    this.showEvaluateDialog();
                }
                evaluationDialog.show();
                break;
            case R.id.rl_about_us:
                // Log. 打开关于我们
                CrashReporter.getInstance(getActivity());
                CrashReporter.logDebugInfo("desktop_about_us");
                activity.addFragment(new AboutFragment(), 2, true);
                break;
            case R.id.rl_back_settings:
                // Back finishes the whole activity instead of popping a fragment.
                activity.finish();
                break;
        }
    }

    /**
     * 创建评价反馈框
     */
    private void showEvaluateDialog(){
        // Each of the three buttons wired below dismisses the dialog after its own action.
        evaluationDialog = new AlertDialog.Builder(activity, R.style.EvaluateDialogTheme).create();
        View dialogView = activity.getLayoutInflater().inflate(R.layout.fragment_launcher_settings_evaluate_dialog_layout, null);
        evaluationDialog.setView(dialogView);
        dialogView.findViewById(R.id.tv_feed_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log. 点击进入反馈界面
                CrashReporter.getInstance(getActivity());
                CrashReporter.logDebugInfo("evaluate_feedback");
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                activity.addFragment(feedbackFragment, 2, true);
                evaluationDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_evaluation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log. 评价
                CrashReporter.getInstance(getActivity());
                CrashReporter.logDebugInfo("evaluate_encourage");
                // The flag is stored before the store link opens, so it is set even if no app
                // handles the link.
                GlobalPrefs.putGlobalPref(activity, "sp_key_feedback_submit", true);
                openMarketPage();
                evaluationDialog.dismiss();
            }
        });
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluationDialog.dismiss();
            }
        }, new View[]{dialogView.findViewById(R.id.close_evaluation)});
    }

    private void openMarketPage(){
        try {
            // Opens the store page for this app's own package; any exception is swallowed, so a
            // device with no store app does nothing.
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent evaluateIntent = new Intent(Intent.ACTION_VIEW, uri);
            evaluateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(evaluateIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (emailHelper != null){
            // The null check covers a stop that comes before initViews has created the helper.
            emailHelper.hideGuide();
        }
    }

    @Override
    public void onPermissionStateChanged() {
        // A permission change can alter which notification ids are enabled, so the count is
        // rebuilt.
        refreshMessageCount();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 9:
                // Posted to the UI thread so the activity launch and transition do not depend on
                // the thread that delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent wallpaperIntent = new Intent(getActivity(), WallpaperCropActivity.class);
                        wallpaperIntent.putExtra("wallpaper_trigger_source", 0);
                        activity.startActivity(wallpaperIntent);
                        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 9:
                // Permanently denied: offer to open the app settings
                if (PermissionHelper.isPermanentlyDenied(this, perms)) {
                    String description = getString(R.string.permissions_retry_storage_description);
                    AppSettingsDialog dialog = new AppSettingsDialog.Builder(this, description)
                            .setTitle(getString(R.string.permission_require_dialog_title))
                            .setPositiveText(getString(R.string.settings_button_text))
                            .setNegativeButton(getString(R.string.cancel_button_text), null /* click listener */)
                            .setRequestCode(9)
                            .build();
                    dialog.show();
                }
                break;
        }
    }
}
