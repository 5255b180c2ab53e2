/*
 * Shows a list of media in a swipeable pager, starting at a chosen item, with the current item's
 * title in the top bar. The list, starting item and source flag arrive as intent extras written by
 * createIntent. onCreate sets up the top bar before the pager, so the page listener has a title
 * view to update. Clicking the top bar closes the screen.
 */
package com.calvizo.launcher.activity.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.util.DensityUtils;
import com.calvizo.launcher.widget.view.topbarview.TopBarLeftView;
import com.calvizo.launcher.widget.view.topbarview.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the media files in a pager.
 */

public class PhotoPickerPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order of pages; onPageSelected indexes into it by position.
     */
    private ArrayList<MediaBean> mediaList;
    private MediaBean currentMedia;
    /**
     * Forwarded unchanged to MediaPagerAdapter.
     */
    private boolean isSource;
    private MediaPagerAdapter adapter;
    private ViewPager viewPager;
    private TopBarView topBarView;
    private TopBarLeftView topBarLeftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_preview_activity);
        mediaList = (ArrayList<MediaBean>) getIntent().getSerializableExtra("extra_media_list_key");
        currentMedia = (MediaBean) getIntent().getSerializableExtra("extra_current_media_key");
        isSource = getIntent().getBooleanExtra("extra_is_source", false);
        topBarView = (TopBarView) findViewById(R.id.top_bar);
        viewPager = (ViewPager) findViewById(R.id.preview_view_pager);
        // 5 dp gap between neighbouring pages while swiping.
        viewPager.setPageMargin(DensityUtils.dpToPx(this, 5));
        // Runs first so topBarLeftView exists before the page listener can use it.
        reset();
        registerDestroyReceiver();
    }

    private void registerDestroyReceiver() {
        // Index of the first item whose display name equals the current one, e.g. names a, b, c
        // with current b give 1; with no match it ends at the list size, which ViewPager clamps to
        // the last page.
        int position = 0;
        for (MediaBean media: mediaList) {
            if (media.getDisplayName().equals(currentMedia.getDisplayName())) break;
            position++;
        }

        adapter = new MediaPagerAdapter(this, mediaList, isSource);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Added after setCurrentItem, so the title for the first page comes from reset, not from
        // this listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the title on the page being shown.
                topBarLeftView.setLeftTextViewText(mediaList.get(position).getTitle());
            }
        });
    }

    private void reset() {
        // The initial title is the starting item's, matching the page that opens first.
        topBarLeftView = topBarView.getLeftView();
        topBarLeftView.setLeftTextViewVisible(true);
        topBarLeftView.setLeftImageViewVisble(true);
        topBarLeftView.setLeftImageViewResouce(R.drawable.general_return);
        topBarLeftView.setOnLeftTextViewClickListener(this);
        topBarLeftView.setLeftTextViewText(currentMedia.getTitle());
        topBarLeftView.setLeftTextViewTextColor(getResources().getColor(R.color.new_text_color));
        topBarLeftView.setLeftTextViewTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * @param mediaList list of the media files to page through
     * @param currentMedia the media file shown first
     * @return intent that starts the PhotoPickerPreviewActivity
     */
    public static Intent createIntent(Context context, ArrayList<MediaBean> mediaList, MediaBean currentMedia, boolean isSource) {

        // These keys must match the ones onCreate reads; the list and current item travel as
        // Serializable extras.
        Intent intent = new Intent(context, PhotoPickerPreviewActivity.class);
        intent.putExtra("extra_media_list_key", mediaList);
        intent.putExtra("extra_current_media_key", currentMedia);
        intent.putExtra("extra_is_source", isSource);

        return intent;
    }

    @Override
    public void onClick(View v) {
        // The only registered click source is the top bar's text, so any click closes the preview.
        finish();
    }


}
