/*
 * Lets the user pick media to import, in a fragment that MediaImportController places into this
 * screen's container. The intent extra "select_id" picks the kind: 2 gives picture titles and 4
 * video titles. Each selection change calls onMediaSelected, which rewrites the title count and
 * confirm button style. Confirming hands the selected list to the controller, but only with at
 * least 10 MB free and a non-empty selection.
 */
package com.calvizo.launcher.activity.media;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.launcher.R;
import com.calvizo.launcher.adapter.OnMediaSelectedListener;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.util.FileUtils;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.widget.view.topbarview.TopBarLeftView;
import com.calvizo.launcher.widget.view.topbarview.TopBarView;

import java.util.List;

public class MediaSelectActivity extends  BaseActivity implements View.OnClickListener, MediaContainer, OnMediaSelectedListener {

    private TopBarView topBarView;
    private TopBarLeftView leftView;
    private TextView confirmButton;
    private MediaImportController controller;
    private int selectType;

    @Override protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_select);
        // -1 when the extra is absent; only 2 and 4 set a title in initTopBar, while reset treats
        // every value other than 2 as video.
        selectType = getIntent().getIntExtra("select_id", -1);
        // The controller reaches this screen through MediaContainer, mainly for the fragment
        // container id.
        controller = new MediaImportController(this, registerDestroyReceiver());
        initTopBar();
        initContent();
        bindListeners();
    }

    private void initTopBar() {
        topBarView = (TopBarView) findViewById(R.id.topbar);
        leftView = topBarView.getLeftView();
        leftView.setLeftTextViewVisible(true);
        leftView.setLeftImageViewVisble(true);
        leftView.setLeftImageViewResouce(R.drawable.general_return);
        if (selectType == 2) {
            leftView.setLeftTextViewText(getString(R.string.select_picture));
        } else if (selectType == 4) {
            leftView.setLeftTextViewText(getString(R.string.select_video));
        }
        leftView.setLeftTextViewTextColor(getResources().getColor(R.color.new_text_color));
        leftView.setLeftTextViewTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    private void initContent() {
        confirmButton = (TextView) findViewById(R.id.hide);
        // The select type is passed on so the fragment shows the matching kind of media.
        controller.showSelectFragment(selectType, 0);
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        leftView.setOnLeftTextViewClickListener(this);

    }

    public MediaContainer registerDestroyReceiver() {
        return this;
    }

    @Override
    public int getContainerId() {
        // Container into which the controller places the selection fragment.
        return R.id.fragment_container;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPermissionsGranted(final int requestCode, final List<String> perms) {
    }

    @Override public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.hide:
                // Fewer than 10 MB free, e.g. 9, shows a toast and saves nothing.
                if (FileUtils.getAvailableStorageMb() < 10) {
                    Toast.makeText(this, getString(R.string.no_space), Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty selection does nothing, matching the dimmed button shown by reset.
                if (controller.getSelectedMediaList().size() == 0) {
                    return;
                }
                // The same select type goes with the list, so the controller saves it as the right
                // kind.
                controller.saveSelectedMedia(selectType, controller.getSelectedMediaList());
                break;
            case R.id.iv_topbar_btn:
                finish();
                break;
        }

    }

    /**
     * type and bean are not read; the title and button are rebuilt from the controller's list.
     */
    @Override public void onMediaSelected(int type, MediaBean bean) {
        reset();
    }

    public void reset() {
        // For pictures with 3 items selected, the title is select_picture_count formatted with 3
        // and the button turns white on the active colour; with 0 it reverts to the plain title
        // and dimmed colours.
        List<MediaBean> list = controller.getSelectedMediaList();
        if (selectType == 2) {
            if (list.size() == 0) {
                leftView.setLeftTextViewText(getString(R.string.select_picture));
                confirmButton.setBackgroundColor(getResources().getColor(R.color.vault_button_bg));
                confirmButton.setTextColor(getResources().getColor(R.color.vault_button_text));
            } else {
                leftView.setLeftTextViewText(String.format(getString(R.string.select_picture_count), list.size()));
                confirmButton.setTextColor(getResources().getColor(R.color.white));
                confirmButton.setBackgroundColor(getResources().getColor(R.color.new_text_color));
            }
        } else {
            if (list.size() == 0) {
                leftView.setLeftTextViewText(getString(R.string.select_video));
                confirmButton.setBackgroundColor(getResources().getColor(R.color.vault_button_bg));
                confirmButton.setTextColor(getResources().getColor(R.color.vault_button_text));
            } else {
                leftView.setLeftTextViewText(String.format(getString(R.string.select_video_count), list.size()));
                confirmButton.setTextColor(getResources().getColor(R.color.white));
                confirmButton.setBackgroundColor(getResources().getColor(R.color.new_text_color));
            }
        }
    }

    /**
     * Shows or hides the confirm button without changing its colours.
     */
    public void setConfirmVisible(boolean b) {
        if (b) {
            ViewUtils.show(confirmButton);
        } else {
            ViewUtils.hide(confirmButton);
        }
    }
}
