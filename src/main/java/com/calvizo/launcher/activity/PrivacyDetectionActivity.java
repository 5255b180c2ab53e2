/*
 * Runs the privacy check. onCreate loads the protection items, moves those already protected into
 * doneItems and lowers riskScore by the level of each still pending. It then starts a scan and
 * shows either the score page or the one-key protect dialog, depending on whether this app is the
 * default home. Fragments drive the flow by sending codes through shouldHandle or onMessage to a
 * Handler, and dispatchMessage opens the matching page or completes an item. completeItem moves an
 * item from pendingItems to doneItems, adds its level back to the score and moves the score page
 * on. onResume finishes the default-home round trip, and onPause broadcasts the pending count for
 * the launcher icon.
 */
package com.calvizo.launcher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.util2.AppSettingsDialog;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.framework.privacy.ProtectionRegistry;
import com.calvizo.framework.privacy.PrivacyConfigStore;
import com.calvizo.framework.protection.ScanListener;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.DefaultHomeGuide;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.fragment.BaseFragment;
import com.calvizo.launcher.ui.privacy.HideAppsFragment;
import com.calvizo.launcher.ui.privacy.HideMediaFragment;
import com.calvizo.launcher.ui.privacy.MessageCallback;
import com.calvizo.launcher.ui.privacy.OneKeyProtectFragment;
import com.calvizo.launcher.ui.privacy.PrivacyDetectionPage;
import com.calvizo.launcher.ui.privacy.SocialAppsProtectFragment;
import com.calvizo.launcher.ui.privacy.UpdateMessageNames;
import com.calvizo.launcher.util.ConsolePrinter;

import java.util.ArrayList;
import java.util.List;

public class PrivacyDetectionActivity extends BaseFragmentActivity implements ScanListener, MessageCallback {
    /**
     * Created on the thread that builds the activity, so every message from shouldHandle,
     * onMessage or the apps page's handler is run there by dispatchMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PrivacyDetectionActivity.this.dispatchMessage(msg);
        }
    };

    /**
     * Filled in onCreate with getTaskManager().getConfigStore(); isProtected and completeItem read
     * the recorded protections from it.
     */
    private PrivacyConfigStore eventLog;
    private SharedPreferences prefs;

    private PrivacyDetectionPage mainFragment;
    private OneKeyProtectFragment dialogFragment;
    private HideAppsFragment storageFragment;
    private HideMediaFragment jurisdictionFragment;
    private SocialAppsProtectFragment accessibilityFragment;
    private DefaultHomeGuide defaultHomeHelper;

    /**
     * Opens the default launcher settings at first. onResume swaps it for one that shows the guide
     * when the home is still not the default, so a later attempt takes the guide path.
     */
    private Runnable homeRunnable;

    /**
     * Set when handleHomeItem sends the user off to pick a default home; onResume acts only while
     * it is true and then clears it.
     */
    private boolean homeRequested = false;
    private boolean permissionRequested = false;

    /**
     * Items still at risk: filled by loadPendingItems and made smaller by completeItem. It holds
     * the same objects that homeItem, notifyItem, permissionItem and jurisdictionItem point to.
     */
    private ArrayList<ProtectionItem> pendingItems;
    /**
     * Each is picked by id in loadPendingItems and stays null when that item was already
     * protected, which is why every use checks for null.
     */
    private ProtectionItem homeItem, notifyItem, permissionItem, jurisdictionItem;
    /**
     * Starts at 100. loadPendingItems subtracts each pending item's level and completeItem adds it
     * back. Example: two pending items of level 20 and 15 give 65, and completing the first gives
     * 85.
     */
    private int riskScore = 100;
    public boolean isShowEmpty() {
        if (showEmpty) {
            return true;
        }
        return false;
    }

    public ArrayList<ProtectionItem> getPendingItems() {
        return pendingItems;
    }

    /**
     * True until loadPendingItems finds at least one pending item.
     */
    private boolean showEmpty = true;

    /**
     * Returns the activity's own list object, which completeItem keeps adding to.
     */
    public ArrayList<ProtectionItem> getDoneItems() {
        return doneItems;
    }

    private ArrayList<ProtectionItem> doneItems = new ArrayList<>();

    private void dispatchMessage(Message msg) {
        ConsolePrinter.printObjects(logTag, "message what:", UpdateMessageNames.getWhatName(msg.what));
        // Codes 4 and 5 both complete notifyItem, and 6 and 7 both complete permissionItem. Codes
        // 2 and 8 both record protection 64 and complete jurisdictionItem; 2 also goes back and
        // shows the score page. Any code not listed here is only logged.
        switch (msg.what) {
            case 1:
                if (!permissionRequested) {
                    permissionRequested = true;
                }
                if (homeItem != null) {
                    handleHomeItem(homeItem);
                }
                break;
            case 2:
                getTaskManager().getConfigStore().recordProtection(64, System.currentTimeMillis());
                onBackPressed();
                showMainFragment();
                if (jurisdictionItem != null) {
                    completeItem(jurisdictionItem);
                }
                // Called directly, after completeItem has changed the lists, so the page runs its
                // resume logic on the updated state.
                mainFragment.onResume();
                break;
            case 4:

                if (notifyItem != null) {
                    completeItem(notifyItem);
                }
                break;
            case 5:
                if (notifyItem != null) {
                    completeItem(notifyItem);
                }
                break;
            case 6:
                if (permissionItem != null) {
                    completeItem(permissionItem);
                }
                break;
            case 7:
                if (permissionItem != null) {
                    completeItem(permissionItem);
                }
                break;
            case 9:
                // Message protection failed (a grant is still missing): back to the score page
                // with the item still pending, so it can be tried again. Without this case the
                // user stayed on the message page.
                onBackPressed();
                showMainFragment();
                break;
            case 8:
                getTaskManager().getConfigStore().recordProtection(64, System.currentTimeMillis());
                if (jurisdictionItem != null) {
                    completeItem(jurisdictionItem);
                }
                break;
            case 15:
                if (notifyItem != null) {
                    showStorageList(notifyItem.getItems());
                }
                break;
            case 16:
                if (permissionItem != null) {
                    showPermissionItem(permissionItem);
                }
                break;
            case 12:
                storageFragment.refreshCount();
                break;
            case 17:
                if (jurisdictionItem != null) {
                    showItemDelayed(jurisdictionItem);
                }
                break;
            case 18:
                if (jurisdictionItem != null) {
                    openAccessibility(jurisdictionItem);
                }
                break;
        }
    }

    /**
     * Marks the item with needsAttention set to true, the same mark loadPendingItems gives items
     * that are already protected. Returns without any change while mainFragment is null. Example:
     * with pendingItems [A, B] and no full protection, completing A leaves [B], moves A to
     * doneItems and raises the score by A's level.
     */
    private void completeItem(ProtectionItem item) {
        if (mainFragment == null || item == null) {
            return;
        }
        item.needsAttention = true;
        riskScore += item.level;
        pendingItems.remove(item);
        doneItems.add(item);
        // When everything is protected or nothing is pending, any PrivacyDetectionPage in getFragments()
        // is added again. Otherwise the first pending item is handed to mainFragment.
        if (eventLog.hasAllProtect() || pendingItems.isEmpty()) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof PrivacyDetectionPage) {
                    addFragment((BaseFragment) fragment, true);
                }
            }
        } else if (mainFragment.getHostContext() != null) {
            // A page that was never shown has no host yet (the home item completed from one-key
            // protect): it just shows the pending items once added.
            mainFragment.onActionClicked(pendingItems.get(0));
        }
        // updateScore runs only while the page is attached and not being removed.
        if (mainFragment.isAdded() && !mainFragment.isRemoving()) {
            mainFragment.updateScore();
        }
    }

    /**
     * The item is completed one second after MessageBoxActivity is started, through the handler,
     * without waiting for its result; onActivityResult only calls super.
     */
    private void showItemDelayed(final ProtectionItem item) {
        startActivityForResult(new Intent(this, MessageBoxActivity.class), 17);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                completeItem(item);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showMainFragment() {
        mainFragment.setRefreshing(true);
        addFragment(mainFragment, true);
    }


    private void openAccessibility(ProtectionItem item) {
        CrashReporter.getInstance(PrivacyDetectionActivity.this);
        CrashReporter.logDebugInfo("message_protect_jurisdiction_open_accessibility");
        // The media page is removed first, and only when visible, so the social apps page is added
        // in its place.
        if (jurisdictionFragment.isVisible()) {
            removeFragment(jurisdictionFragment);
        }
        accessibilityFragment.setHiddenCount(item.level);
        addFragment(accessibilityFragment, true);
    }

    private void showPermissionItem(ProtectionItem item) {
        // Same pattern: the apps page is removed when visible before the media page for this item
        // is added.
        if (storageFragment.isVisible()) {
            removeFragment(storageFragment);
        }
        jurisdictionFragment.setMedias(item);
        addFragment(jurisdictionFragment, true);
    }

    private void showStorageList(ArrayList<AppInfo> userApps) {
        storageFragment.setAllApps(userApps);
        // Gives the apps page this activity's handler, so the codes it sends are run by
        // dispatchMessage.
        storageFragment.setHandler(handler);
        addFragment(storageFragment, true);
    }

    /**
     * backEnabled is switched from outside through setBackEnabled; exitOnBack starts false, so
     * back presses take the popping branch.
     */
    private boolean backEnabled = true;
    private boolean exitOnBack = false;

    @Override
    public void onBackPressed() {
        // Back does nothing while backEnabled is false or while isVisible() is true for the dialog
        // fragment.
        if (backEnabled && (dialogFragment == null || !dialogFragment.isVisible())) {
            if (exitOnBack) {
                finish();
            } else {
                // Up to three pops. The second and third happen only while isVisible() is false for
                // mainFragment, and the activity finishes when getBackStackEntryCount() reaches zero.
                popFragment();
                if (isMainNotDone()) {
                    popFragment();
                    if (isMainNotDone()) {
                        popFragment();
                    }
                }
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        }
    }

    /**
     * isVisible is false for a page that is hidden, detached or not yet added, so onBackPressed
     * keeps popping in those cases too.
     */
    private boolean isMainNotDone() {
        return !mainFragment.isVisible();
    }


    private void handleHomeItem(ProtectionItem item) {
        // If this app is already the default home, the item completes at once and the one-key
        // broadcast is sent. Otherwise homeRunnable sends the user to pick a home, and
        // homeRequested makes onResume finish the step on return.
        if (defaultHomeHelper.isGranted()) {
            Log.e("TAG", "DefaultHomeOn");
            showMainFragment();
            completeItem(item);
            sendBroadcast(new Intent("action_one_key_protect_click"));
        } else {
            Log.e("TAG", "DefaultHomeOff");
            homeRunnable.run();
            sendBroadcast(new Intent("com.calvizo.launcher.action.SET_HOME_IN_PRIVACY_DETECTION"));
            homeRequested = true;
        }
    }

    private void showDialogFragment() {
        // A new dialog is created on each call; onWindowFocusChanged and onResume act on whichever
        // one the field holds.
        dialogFragment = new OneKeyProtectFragment();
        addFragment(dialogFragment, false);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The default of -1 is returned when the extra is absent, and it matches neither logged
        // case.
        int type = getIntent().getIntExtra("notification_type", -1);
        if (type == 1) {
            CrashReporter.getInstance(this);
            CrashReporter.logDebugInfo("notification_bar_all_new_click");
        } else if (type == 0) {
            CrashReporter.getInstance(this);
            CrashReporter.logDebugInfo("notification_bar_important_app");
        }
        eventLog = getTaskManager().getConfigStore();
        prefs = getAppComponent().getPrefs(false);
        mainFragment = new PrivacyDetectionPage();
        storageFragment = new HideAppsFragment();
        jurisdictionFragment = new HideMediaFragment();
        accessibilityFragment = new SocialAppsProtectFragment();
        defaultHomeHelper = new DefaultHomeGuide(this);
        homeRunnable = new Runnable() {
            @Override
            public void run() {
                defaultHomeHelper.openDefaultLauncherSettings();
            }
        };

        // Runs before the scan and before any page is added, so pendingItems, doneItems, the item
        // fields and riskScore are set by then.
        loadPendingItems();
        // The scan fills the items' lists (the apps and media found) in place.
        getTaskManager().scan(this);
        sendBroadcast(new Intent("com.calvizo.launcher.action.action_privacy_detection_activity_created"));
        // The default-home state chooses the first screen: the score page when granted, otherwise
        // the one-key protect dialog.
        if (defaultHomeHelper.isGranted()) {
            showMainFragment();
        } else {
            showDialogFragment();
        }
        Intent mIntent = new Intent();
        mIntent.setAction("action_in_handle_media_activity");
        sendBroadcast(mIntent);
    }

    // Keeps a reference to the items that are completed through their own flows.
    private void loadPendingItems() {
        // pendingItems is the list that getAll returns, and the loops below change it in place.
        pendingItems = ProtectionRegistry.getAll();
        // Risks already dealt with are listed as protected and not counted: the home once this
        // app is the default home (the score page has no step for it), the apps once their
        // protection is recorded and no privacy app is still shown to the guest space (else
        // the apps page lists those in its grid), the others once their protection is recorded.
        for (ProtectionItem item : new ArrayList<>(pendingItems)) {
            // The loop walks a copy, because removing from pendingItems while iterating over it
            // directly would throw ConcurrentModificationException.
            if (isProtected(item)) {
                item.needsAttention = true;
                pendingItems.remove(item);
                doneItems.add(item);
            }
        }
        if (pendingItems.size() > 0) {
            showEmpty = false;
        }
        for (ProtectionItem item : pendingItems) {
            // Only pending items lower the score, so with every item protected riskScore stays
            // 100. Ids 8, 1, 48 and 64 select the home, apps, media and jurisdiction items; an id
            // not in the list leaves its field null.
            riskScore -= item.level;
            if (item.id == 8) {
                homeItem = item;
            }
            if (item.id == 1) {
                notifyItem = item;
            }
            if (item.id == 48) {
                permissionItem = item;
            }
            if (item.id == 64) {
                jurisdictionItem = item;
            }
        }
    }

    /**
     * Any id other than 8, 1 and 48 counts as protected only once hasAllProtect is true.
     */
    private boolean isProtected(ProtectionItem item) {
        switch (item.id) {
            case 8:
                return defaultHomeHelper.isGranted();
            case 1:
                return eventLog.hasAppProtect() && getTaskManager().findExposedApps().isEmpty();
            case 48:
                return eventLog.hasMediaProtect();
            default:
                return eventLog.hasAllProtect();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_base_activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window loses focus while the dialog's protect flag is off, the flag is
        // switched on; onResume reads it together with homeRequested.
        if (dialogFragment != null && !hasFocus && !dialogFragment.isProtectEnabled()) {
            dialogFragment.setProtectEnabled(true);
        }
    }

    @Override
    public int getContainerId() {
        return R.id.ll_base_account;
    }

    @Override
    protected void onResume() {
        ConsolePrinter.printObjects(logTag, "onResume");
        super.onResume();
        // Acts only after handleHomeItem has set homeRequested and the window has since lost
        // focus; both flags are reset at once, so the block runs once per request.
        if (homeRequested && dialogFragment.isProtectEnabled()) {
            ConsolePrinter.printObjects(logTag, "resume to detection fragment");
            dialogFragment.setProtectEnabled(false);
            homeRequested = false;
            sendBroadcast(new Intent("com.calvizo.launcher.action.SET_HOME_IN_PRIVACY_DETECTION_RESUME_OK"));
            sendBroadcast(new Intent("action_one_key_protect_click"));
            if (defaultHomeHelper.isGranted()) {
                mainFragment.setRefreshing(true);
                addFragment(mainFragment, true);
                // Completes whichever item is first in pendingItems, which need not be homeItem.
                if (!pendingItems.isEmpty()) {
                    completeItem(pendingItems.get(0));
                }

            } else {
                homeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        defaultHomeHelper.showGuide();
                    }
                };
            }
            // Logs which of three default-home states it finds: default by resolver, current
            // default launcher, or neither.
            if (LauncherDefaultUtils.isHomeDefaultByResolver(PrivacyDetectionActivity.this)) {
                CrashReporter.getInstance(this);
                CrashReporter.logDebugInfo("jurisdiction_fhr_default");
            } else if (LauncherDefaultUtils.isDefaultLauncher(PrivacyDetectionActivity.this)) {
                CrashReporter.getInstance(this);
                CrashReporter.logDebugInfo("jurisdiction_fhr_current");
            } else {
                CrashReporter.getInstance(this);
                CrashReporter.logDebugInfo("jurisdiction_fhr_unset");
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 48 is the id that loadPendingItems uses to pick permissionItem, and that item is the
        // one completed here while it is still pending.
        eventLog.recordProtection(48, System.currentTimeMillis());
        // The contains check keeps a repeated grant from completing the same item twice.
        if (permissionItem != null && pendingItems.contains(permissionItem)) {
            if (storageFragment.isVisible()) {
                // The apps page is popped off first if it is showing, so the completion is seen on
                // the page beneath it.
                popFragment();
            }
            completeItem(permissionItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the launcher icon count follows each change made while the
        // screen was open.
        updateRiskIcon();
    }

    @Override
    protected void onDestroy() {
        Intent mIntent = new Intent();
        mIntent.setAction("action_out_handle_media_activity");
        sendBroadcast(mIntent);
        super.onDestroy();
        // Clears all queued messages and callbacks, including a delayed completeItem from
        // showItemDelayed, so none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        defaultHomeHelper.release();
    }

    private void updateRiskIcon() {
        Intent intent = new Intent();
        if (!LauncherDefaultUtils.isHomeDefaultByResolver(this)) {
            // When this app is not the default home by resolver, the count is fixed at 3 whatever
            // pendingItems holds; otherwise it is the pending count, so two items left gives 2.
            intent.putExtra("key_risk_num", 3);
        } else {
            intent.putExtra("key_risk_num", getPendingItems().size());
        }
        intent.setAction("action_privacy_update_icon");
        sendBroadcast(intent);
    }

    @Override
    public boolean shouldHandle(int what) {
        // Queues an empty message with this code; the return tells whether it was queued, not
        // whether it was handled.
        return handler.sendEmptyMessage(what);
    }

    @Override
    public boolean onMessage(Message message) {
        // Same as shouldHandle: the message goes through the handler, and its what value selects
        // the case in dispatchMessage.
        return handler.sendMessage(message);
    }

    public boolean postDelayed(Runnable action, long delayMillis) {
        return handler.postDelayed(action, delayMillis);
    }

    @Override
    public void onScanComplete() {

    }

    @Override
    public void onCountChanged(int count) {

    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public int getRiskScore() {
        return riskScore;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 9 is handled. The settings dialog appears only for a permanent denial,
        // and it uses the same code 9 for its own result.
        if (requestCode == 9) {
            if (PermissionHelper.isPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, getString(R.string.permissions_retry_storage_description))
                        .setTitle(getString(R.string.permission_require_dialog_title))
                        .setPositiveText(getString(R.string.settings_button_text))
                        .setNegativeButton(getString(R.string.cancel_button_text), null)
                        .setRequestCode(9)
                        .build()
                        .show();
            }
        }
    }

    /**
     * Whether this screen handles the completion itself. It has no receiver of its own for it,
     * so PrivacyDetectionPage tells the launcher with the privacy_detection_complete broadcast.
     */
    public boolean registerActivityReceiver() {
        return false;
    }

    public void setBackEnabled(boolean enabled) {
        this.backEnabled = enabled;
    }
}
