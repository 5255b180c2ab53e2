/*
 * Hosts the private-space media screen: a ViewPager with tabs, a top bar with user and edit icons,
 * and a bottom bar with add, delete, export and finish controls. Data work is delegated to
 * MediaTabPresenter, which reaches back through MediaHost and posts messages to the handler to
 * build tabs after loading or to enter USER_EDIT. Display state is held in three fields, mode,
 * lastMode and editing, which refreshState reads to decide which bottom view to animate in or out.
 * reset and the dialog's cancel action both return all three to NORMAL. Broadcasts mark when this
 * screen is entered and destroyed.
 */
package com.calvizo.launcher.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.framework.util2.AppSettingsDialog;
import com.calvizo.launcher.R;
import com.calvizo.launcher.adapter.OnMediaSelectedListener;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.vault.VaultDialogFragment;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.DensityUtils;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.widget.view.topbarview.TopBarLeftView;
import com.calvizo.launcher.widget.view.topbarview.TopBarRightView;
import com.calvizo.launcher.widget.view.topbarview.TopBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LauncherMediaActivity extends  BaseActivity implements View.OnClickListener, MediaHost, OnMediaSelectedListener, VaultDialogFragment.VaultDialogListener {

    /**
     * Current edit state; lastMode records the mode whose enter or leave animation last ran, so
     * refreshState can tell a first entry from a repeat refresh.
     */
    private EditMode mode = EditMode.NORMAL;
    private EditMode lastMode = EditMode.NORMAL;

    private TopBarView topBarView;
    private TopBarLeftView topBarLeftView;
    private TopBarRightView topBarRightView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView finishButton;
    private LinearLayout emptyView;
    private TextView deleteButton;
    private TextView exportButton;
    private ImageView privateIcon;
    private ImageView editIcon;
    private LinearLayout deleteExportLayout;
    private ImageView addButton;

    private VaultDialogFragment vaultDialog;
    private MediaTabPresenter mediaController;
    /**
     * True while an edit bar (delete/export layout or finish button) has replaced the add button;
     * every animation path flips it and forwards it to setPrivateSpaceEnabled.
     */
    private boolean editing;

    /**
     * Created on the main thread, so messages from the presenter are handled there, where views
     * may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            Object extra = msg.obj;
            switch (type) {
                // The obj of message 1 must be an ArrayList<MediaBean>; tabs are built first, then
                // the lists restored, then the empty view and top bar refreshed.
                case 1:
                    setupTabs();
                    ArrayList<MediaBean> mediaList = (ArrayList<MediaBean>) extra;
                    mediaController.restoreLists(mediaList);
                    refreshState();
                    break;
                case 2:
                    // Message 2 switches to USER_EDIT; refreshState then shows the selected user's
                    // title and runs the enter animation once.
                    setMode(EditMode.USER_EDIT);
                    refreshState();
                    break;
            }
        }
    };

    /**
     * The presenter fills the pager first, because setupWithViewPager builds tabs from the pager's
     * current adapter; tab selection events then go back to the presenter.
     */
    private void setupTabs() {
        mediaController.setupTabs();
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(mediaController);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // The presenter gets this activity as its MediaHost and the handler for its result
        // messages.
        mediaController = new MediaTabPresenter(this, registerDestroyReceiver(), handler);
        initTopBar();
        bindViews();
        loadMedia();
        // Request code 9 ties this request to the branch in onPermissionsDenied.
        if(!PermissionHelper.hasStoragePermission(this)){
            requestPermission(new PermissionRequest(this,
                    getString(R.string.permissions_storage_media_description),
                    9,
                    PermissionHelper.STORAGE_PERMISSIONS));
        }
        CrashReporter.getInstance(this);
        CrashReporter.logDebugInfo("home_vault");

        // Announces entry to this screen; onDestroy sends the matching leave action.
        Intent intent = new Intent();
        intent.setAction("action_in_handle_media_activity");
        sendBroadcast(intent);
    }

    /**
     * Deferred through post instead of running inline in onCreate. It stays on the main thread,
     * where the load's progress dialog must be made.
     */
    private void loadMedia () {
        post(new Runnable() {
            @Override
            public void run() {
                mediaController.loadMediaLists();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Written on every resume, not only the first.
        GlobalPrefs.putGlobalPref(this, "first_in_vault", true);
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.setAction("action_out_handle_media_activity");
        sendBroadcast(intent);

        super.onDestroy();
    }

    private void bindViews() {
        finishButton = (TextView) findViewById(R.id.tv_finish);
        addButton = (ImageView) findViewById(R.id.photo_add);
        deleteExportLayout = (LinearLayout) findViewById(R.id.ll_delete_export);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        deleteButton = (TextView) findViewById(R.id.delete);
        exportButton = (TextView) findViewById(R.id.export);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        bindClickListeners();
    }

    private void bindClickListeners() {
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Timer timer;
        switch (v.getId()) {
            case R.id.photo_add:
                // The picker is started only when checkThrottle(1500) returns false, and then 300
                // ms later on the Timer's thread; the timer cancels itself after its single run.
                if (!AndroidUtils.checkThrottle(1500)) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                            mediaController.startMediaSelect(2);
                        }
                    }, 300);
                }
                break;
            case R.id.delete:
                // With nothing selected the click is ignored; otherwise the dialog is shown under
                // the tag "delete", which onVaultDialog reads back to choose the action.
                if (mediaController.getCurrentMedia().size() == 0) {
                    return;
                }
                vaultDialog = mediaController.createSelectionModel();
                vaultDialog.show(getFragmentManager(), "delete");
                break;
            case R.id.export:
                // Same guard as delete; the "export" tag makes the dialog's confirm call
                // unhideSelected.
                if (mediaController.getCurrentMedia().size() == 0) {
                    return;
                }

                vaultDialog = mediaController.createSelectionModel();
                vaultDialog.show(getFragmentManager(), "export");
                break;
            case R.id.tv_finish:
                // Makes the presenter's files visible, then shows the finish button.
                mediaController.makeFilesVisible();
                ViewUtils.show(finishButton);
                break;
            case R.id.iv_topbar_btn:
                // The top bar's back control closes the screen in NORMAL mode; in either edit mode
                // it leaves the mode through reset instead.
                if (mode == EditMode.NORMAL) {
                    finish();
                } else {
                    reset();
                }
                break;
        }
    }

    private void initTopBar() {

        topBarView = (TopBarView) findViewById(R.id.topbar);
        topBarLeftView = topBarView.getLeftView();
        topBarRightView = topBarView.getRightView();
        topBarLeftView.setLeftImageViewVisble(true);
        topBarLeftView.setLeftTextViewVisible(true);
        topBarLeftView.setLeftImageViewResouce(R.drawable.general_return);
        topBarLeftView.setLeftTextViewText(R.string.private_space);
        topBarLeftView.setLeftTextViewTextColor(getResources().getColor(R.color.new_text_color));
        topBarLeftView.setLeftTextViewTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        topBarLeftView.setOnLeftTextViewClickListener(this);

        // The private-space icon hands user selection to the presenter; 10 dp padding on every
        // side enlarges its touch area.
        privateIcon = new ImageView(this);
        privateIcon.setImageResource(R.drawable.privatespace_icon_purview);
        privateIcon.setPadding(DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10));
        privateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.startUserSelect();
            }
        });
        LinearLayout.LayoutParams privateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privateIcon.setLayoutParams(privateParams);
        topBarRightView.addView(privateIcon);

        editIcon = new ImageView(this);
        editIcon.setImageResource(R.drawable.privatespace_icon_edit);
        // The extra right padding (20 dp instead of 10) keeps the edit icon off the top bar's
        // right edge.
        editIcon.setPadding(DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 10), DensityUtils.dpToPx(this, 20), DensityUtils.dpToPx(this, 10));
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters EDLETE_EXPORT, lets refreshState animate in the delete/export bar, then
                // calls onMediaSelected so button colours and title match the current selection
                // count.
                mode = EditMode.EDLETE_EXPORT;
                refreshState();
                onMediaSelected(0, null);
            }
        });
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editIcon.setLayoutParams(editParams);
        topBarRightView.addView(editIcon);

        // Hidden at start; updateEmptyState shows it once the current tab has media.
        topBarRightView.setVisibility(View.INVISIBLE);
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every activity result goes to the presenter, which owns the requests that produce them.
        mediaController.handleActivityResult(requestCode, resultCode, data);
    }

    @Override public void onPermissionsGranted(final int requestCode, final List<String> perms) {

    }

    @Override public void onPermissionsDenied(final int requestCode, final List<String> perms) {
        // Only the storage request (code 9) is handled: a permanent denial offers the settings
        // dialog under the same code, and any other denial closes the screen.
        if(requestCode == 9) {
            if (PermissionHelper.isPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this, getString(R.string.permissions_retry_storage_description))
                        .setTitle(getString(R.string.permission_require_dialog_title))
                        .setPositiveText(getString(R.string.settings_button_text))
                        .setNegativeButton(getString(R.string.cancel_button_text), null)
                        .setRequestCode(9)
                        .build()
                        .show();
            } else {
                finish();
            }
        }
    }

    public MediaHost registerDestroyReceiver() {
        return this;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void refreshState(boolean... isPrivateSpace) {
        updateEmptyState(isPrivateSpace);


        switch (mode) {
            // The user-specific title is set only when a user is selected; the finish button is
            // hidden and the edit views shown on every refresh in this mode.
            case USER_EDIT:
                if (mediaController.getSelectedUser() != null) {
                    topBarLeftView.setLeftTextViewText(String.format(getString(R.string.private_space_visible_to_user), mediaController.getSelectedUser().name));
                }
                ViewUtils.hide(finishButton);
                ViewUtils.show(topBarRightView);
                ViewUtils.show(deleteExportLayout);
                // Only the first refresh after entering USER_EDIT animates and sets editing;
                // later refreshes just update the title and views.
                if (lastMode != mode) {
                    mediaController.animateTabSwitchForward(addButton, finishButton);
                    // An assignment, so editing is on whichever state this was entered from.
                    editing = true;
                    mediaController.setPrivateSpaceEnabled(editing);
                    lastMode = mode;
                }
                break;
            // Guarded by editing rather than lastMode, so repeated refreshes in this mode neither
            // re-animate nor reset the title.
            case EDLETE_EXPORT:
                ViewUtils.show(topBarRightView);
                if (!editing) {
                    editing = true;
                    mediaController.animateTabSwitchForward(addButton, deleteExportLayout);
                    mediaController.setPrivateSpaceEnabled(editing);
                    if (editing == true) {
                        topBarLeftView.setLeftTextViewText(R.string.select_media_files);
                    }
                }
                break;
            case NORMAL:
                // Leaving edit mode animates out whichever bar is showing: the finish button if
                // visible, else the delete/export layout.
                if (editing) {
                    if (finishButton.getVisibility() == View.VISIBLE) {
                        mediaController.animateTabSwitchBackward(addButton, finishButton);
                    } else {
                        mediaController.animateTabSwitchBackward(addButton, deleteExportLayout);
                    }
                    editing = !editing;
                    mediaController.setPrivateSpaceEnabled(editing);
                    topBarLeftView.setLeftTextViewText(R.string.private_space);
                    lastMode = mode;
                }
                break;
        }
    }

    /**
     * The flag picks the list: for example, a true flag with zero pictures shows the empty view,
     * and a false flag with zero videos does the same.
     */
    void updateEmptyState(boolean[] isPrivateSpace) {
        boolean isPrivate;
        if (isPrivateSpace.length == 0) {
            isPrivate = mediaController.isPrivateSpace();
        } else {
            isPrivate = isPrivateSpace[0];
        }
        boolean showEmpty = (isPrivate && getDataManager().getPictureList().size() == 0)
                || (!isPrivate && getDataManager().getVideoList().size() == 0);

        // An empty tab shows the empty view and hides the edit icons, which have nothing to act on.
        if (showEmpty) {
            ViewUtils.show(emptyView);
            ViewUtils.hide(topBarRightView);

        } else {
            ViewUtils.hide(emptyView);
            ViewUtils.show(topBarRightView);

        }
    }

    @Override
    public void onVaultDialog(View v) {
        switch (v.getId()) {
            // Cancel leaves edit mode entirely: animates the bar out, resets editing, mode and
            // lastMode, and clears both the current and selected lists.
            case R.id.tv_cancel:
                ViewUtils.hide(topBarRightView);
                mediaController.animateTabSwitchBackward(addButton, deleteExportLayout);
                editing = false;
                mode = EditMode.NORMAL;
                lastMode = EditMode.NORMAL;
                mediaController.setPrivateSpaceEnabled(editing);
                topBarLeftView.setLeftTextViewText(R.string.private_space);
                mediaController.getCurrentMedia().clear();
                mediaController.getSelectedMedia().clear();
                break;
            case R.id.tv_confirm:
                // vaultDialog is the dialog last created in onClick, and its tag is either
                // "delete" or "export".
                if (((String) vaultDialog.getTag()).equals("delete")) {
                    mediaController.hideSelected();
                } else {
                    mediaController.unhideSelected();
                }
                // After confirming, only the selected list is cleared; the mode stays as it was.
                mediaController.getSelectedMedia().clear();
                break;
            case R.id.tv_content:
                // Fills in the dialog body; the delete text includes the presenter's media count.
                String tag = (String) vaultDialog.getTag();
                if (tag.equals("delete")) {
                    ((TextView)v).setText(String.format(getString(R.string.private_space_file_delete), mediaController.getMediaCount()));
                } else {
                    ((TextView)v).setText(getString(R.string.private_space_confirm_export));
                }
                break;
        }

    }

    /**
     * type and bean are not read; state is recomputed from the presenter's current media list.
     */
    @Override public void onMediaSelected(int type, MediaBean bean) {
        switch (mode) {
            case EDLETE_EXPORT:
                // No selection dims both buttons and shows the plain prompt; otherwise they use
                // the active colours, and the title gets a count, e.g. 3 items give the prompt
                // followed by "(3)".
                if (mediaController.getCurrentMedia().size() == 0) {
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.vault_button_bg));
                    exportButton.setBackgroundColor(getResources().getColor(R.color.vault_button_bg));
                    deleteButton.setTextColor(getResources().getColor(R.color.vault_button_text));
                    exportButton.setTextColor(getResources().getColor(R.color.vault_button_text));
                    topBarLeftView.setLeftTextViewText(R.string.select_media_files);
                } else {
                    deleteButton.setBackgroundColor(getResources().getColor(R.color.new_text_color));
                    exportButton.setBackgroundColor(getResources().getColor(R.color.new_text_color));
                    deleteButton.setTextColor(getResources().getColor(R.color.white));
                    exportButton.setTextColor(getResources().getColor(R.color.white));

                    int size = mediaController.getCurrentMedia().size();
                    if (size > 0) {
                        topBarLeftView.setLeftTextViewText(getResources().getString(R.string.select_media_files) + "(" + size + ")");
                    } else {
                        topBarLeftView.setLeftTextViewText(getResources().getString(R.string.select_media_files));
                    }
                }
                break;
            case USER_EDIT:
                // The title names the selected user and, when items are picked, appends the count,
                // e.g. "(2)".
                int count = mediaController.getCurrentMedia().size();
                if (count > 0) {
                    topBarLeftView.setLeftTextViewText(String.format(getString(R.string.private_space_visible_to_user), mediaController.getSelectedUser().name)
                            + "(" + count + ")");
                } else {
                    topBarLeftView.setLeftTextViewText(String.format(getString(R.string.private_space_visible_to_user), mediaController.getSelectedUser().name));
                }
                break;
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; it is consumed when reset left an edit mode,
        // and repeats or presses in NORMAL reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (reset()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    boolean reset() {
        // Returns false when not editing, so the caller falls back to finishing or the default key
        // action.
        if (editing) {
            ViewUtils.hide(topBarRightView);
            // With no selected user the delete/export bar is animated out; otherwise the finish
            // bar is, and the selected user is cleared.
            if (mediaController.getSelectedUser() == null) {
                mediaController.animateTabSwitchBackward(addButton, deleteExportLayout);
            } else {
                mediaController.animateTabSwitchBackward(addButton, finishButton);
                ViewUtils.show(finishButton);
                topBarLeftView.setLeftTextViewText(R.string.private_space);
                mediaController.setSelectedUser(null);
            }
            editing = !editing;
            mediaController.setPrivateSpaceEnabled(editing);
            topBarLeftView.setLeftTextViewText(R.string.private_space);
            // Both lists are cleared and both mode fields set to NORMAL, so the next edit entry
            // starts fresh and animates.
            mediaController.getCurrentMedia().clear();
            mediaController.getSelectedMedia().clear();
            mode = EditMode.NORMAL;
            lastMode = EditMode.NORMAL;
            return true;
        }
        return false;
    }

    @Override
    public void setMode(EditMode mode) {
        this.mode = mode;
    }

    public enum EditMode {
        NORMAL, EDLETE_EXPORT, USER_EDIT
    }
}
