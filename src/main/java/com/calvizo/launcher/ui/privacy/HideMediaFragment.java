/*
 * Shows the pictures and videos of a ProtectionItem in a three-column grid and lets the user pick
 * which to hide. setMedias must supply the list before onActivityCreated, which reads its size for
 * the title and builds the adapter over it. Taps toggle items in selectedMedias, which starts
 * empty on each attach. The throttled action button sends that list under key 48 to the
 * PrivacyManager with this fragment as listener, and onCountChanged then reports step 6 when none
 * remain and step 7 otherwise.
 */
package com.calvizo.launcher.ui.privacy;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.privacy.MediaTaskHandler;
import com.calvizo.framework.privacy.PrivacyConfigStore;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.framework.privacy.PrivacyScanListener;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.adapter.RecyclerAdapter;
import com.calvizo.launcher.adapter.ViewHolder;
import com.calvizo.launcher.data.MediaBean;
import com.calvizo.launcher.data.PictureBean;
import com.calvizo.launcher.data.VideoBean;
import com.calvizo.launcher.util.DensityUtils;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.ThrottledClickListener;
import com.calvizo.launcher.util.TimeFormatter;
import com.calvizo.launcher.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 隐藏media fragment
 */
public class HideMediaFragment extends BasePrivacyFragment implements PrivacyScanListener {

    private TextView actionButton;
    private RecyclerView mediaList;
    /**
     * Set by setMedias and read without a null check in onActivityCreated and in the adapter.
     */
    private ArrayList<MediaBean> medias;
    /**
     * Items the user picked, handed to the request itself rather than as a copy.
     */
    private ArrayList<MediaBean> selectedMedias = new ArrayList<>();
    private LinearLayout emptyLayout;
    private TextView emptyText;
    /**
     * True from onResume() until onPause(); loadMedia's request returns it from isEnabled.
     */
    private boolean visible;
    private PrivacyConfigStore privacyConfig;
    private TextView mediaTitle;
    private PrivacyManager dataLoader;
    private RelativeLayout scanView;
    private CircleProgressView scanCircleView;
    private TextView scanTitleView;
    private TextView scanContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The selection starts empty each time the fragment attaches. dataLoader is set here
        // because initViews reads its config store.
        selectedMedias.clear();
        dataLoader = activity.getTaskManager();
    }

    @Override
    protected void initViews() {
        scanView = rootView.findViewById(R.id.rl_scan_view);
        scanCircleView = rootView.findViewById(R.id.scan_circle_view);
        actionButton = rootView.findViewById(R.id.tv_button);
        mediaTitle = rootView.findViewById(R.id.tv_hide_media);
        emptyLayout = rootView.findViewById(R.id.ll_no_datas);
        emptyText = rootView.findViewById(R.id.tv_no_datas);
        mediaList = rootView.findViewById(R.id.rv_privacy_hide_medias);
        scanTitleView = rootView.findViewById(R.id.scan_view_title);
        scanContentView = rootView.findViewById(R.id.scan_view_content);
        //font
        FontManager.with(activity);
        FontManager.selectFont(1);
        FontManager.applyFont(scanTitleView, scanContentView);
        // The risk score picks the header background from ThemeColorHelper and also sets the
        // circle's start progress.
        int bgColor = new ThemeColorHelper(activity).getColors(getProgressColor())[1];
        scanView.setBackgroundColor(bgColor);
        scanCircleView.setStartProgress(getProgressColor());

        // hasMediaProtect only picks the button label; the click runs loadMedia in both cases.
        privacyConfig = dataLoader.getConfigStore();
        if (privacyConfig.hasMediaProtect()) {
            actionButton.setText(getResources().getString(R.string.to_protect));
        } else {
            actionButton.setText(getResources().getString(R.string.ps_title_bar_right_next));
        }
        actionButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                //统计此处点击次数
                CrashReporter.getInstance(activity);
                CrashReporter.logDebugInfo("media_hide_protect_on_click");
                loadMedia();
            }
        });
    }

    private int getProgressColor() {
        return ((PrivacyDetectionActivity) activity).getRiskScore();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title count is the total number of items, not the number selected.
        mediaTitle.setText(getString(R.string.select_private_pictures) + "(" + medias.size() + ")");
        updateEmptyState();
    }

    /**
     * Besides switching the empty state, this builds the grid, its adapter and the spacing
     * decoration, so it is the only place the list gets an adapter.
     */
    private void updateEmptyState() {
        if (medias.size() == 0) {
            ViewUtils.show(emptyLayout);
            ViewUtils.hide(new View[]{mediaTitle});
        } else {
            ViewUtils.hide(new View[]{emptyLayout});
            ViewUtils.show(mediaTitle);
        }
        GridLayoutManager inboundManager = new GridLayoutManager(activity, 3);
        mediaList.setLayoutManager(inboundManager);
        MediaAdapter mediaAdapter = new MediaAdapter();
        mediaList.setAdapter(mediaAdapter);
        mediaList.addItemDecoration(new MediaSpacingDecoration());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy_detection_hide_media;
    }

    /**
     * The outcome comes back through onCountChanged, because this fragment is passed as the
     * listener.
     */
    private void loadMedia() {
        dataLoader.runRequest(new MediaTaskHandler<MediaBean>(activity.getAppComponent()) {
            @Override
            protected HashMap<Integer, ArrayList<MediaBean>> getHandledItems() {
                HashMap<Integer, ArrayList<MediaBean>> values = new HashMap<>();
                values.put(48, selectedMedias);
                return values;
            }

            @Override
            protected boolean isEnabled() {
                return visible;
            }
        }, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onProtectStarted() {
    }

    @Override
    public void onCountChanged(int remaining) {
        // A remaining count of 0 is logged as success and reported as step 6; any other value is
        // logged as failure and reported as step 7, each report only while isAdded() holds.
        if (remaining == 0) {
            CrashReporter.getInstance(activity);
            CrashReporter.logDebugInfo("media_hide_protect_success");
            if (isAdded()) {
                notifyStep(6);
            }
        } else {
            CrashReporter.getInstance(activity);
            CrashReporter.logDebugInfo("media_hide_protect_fail");
            if (isAdded()) {
                notifyStep(7);
            }
        }
    }

    /**
     * Keeps the item's list itself, so call this before onActivityCreated.
     */
    public void setMedias(ProtectionItem item) {
        this.medias = item.getItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private class MediaAdapter extends RecyclerAdapter<MediaBean> {

        /**
         * The adapter is bound to the medias list as it stands when onActivityCreated runs.
         */
        public MediaAdapter() {
            super(activity, R.layout.item_hide_media, medias);
        }

        @Override
        public void bindItem(ViewHolder holder, final MediaBean item) {
            TextView videoTime = (TextView) holder.findView(R.id.video_time);
            ImageView mediaItem = (ImageView) holder.findView(R.id.id_item_image);
            final ImageView mediaSelect = (ImageView) holder.findView(R.id.id_item_select);
            // A tap updates only this row's check icon and the selection, without notifying the
            // adapter. The check below applies the state again when a recycled row is bound.
            mediaItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedMedias.contains(item)) {
                        mediaSelect.setImageResource(R.drawable.privatespace_icon_choose_no);
                        selectedMedias.remove(item);
                    } else {
                        mediaSelect.setImageResource(R.drawable.privatespace_icon_choose);
                        selectedMedias.add(item);
                    }
                }
            });
            if (selectedMedias.contains(item)) {
                mediaSelect.setImageResource(R.drawable.privatespace_icon_choose);
            } else {
                mediaSelect.setImageResource(R.drawable.privatespace_icon_choose_no);
            }
            // Anything that is not a PictureBean is cast to VideoBean, so medias may hold only
            // these two kinds. Videos show a duration label and load with the video placeholder
            // and a last argument of true; pictures hide the label.
            File file = item.getSource();
            if (item instanceof PictureBean) {
                PictureBean pictureBean = (PictureBean) item;
                ViewUtils.hide(new View[]{videoTime});
                dataLoader.loadImage(mediaItem, file.getAbsolutePath(), context.getResources().getDrawable(R.drawable.default_picture_image), false);
            } else {
                VideoBean videoBean = (VideoBean) item;
                ViewUtils.show(videoTime);
                dataLoader.loadImage(mediaItem, file.getAbsolutePath(), context.getResources().getDrawable(R.drawable.default_video_image), true);
                videoTime.setText(TimeFormatter.formatDuration("HH:mm:ss", videoBean.getDuration() / 1000L));
            }
        }

    }

    /**
     * Gives the first two columns of the three-column grid 6 dp of right and bottom spacing and
     * the third column none: positions 0 and 1 get spacing, 2 gets none, 3 and 4 get spacing, 5
     * gets none.
     */
    class MediaSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position % 3 != 2) {
                outRect.set(0, 0, DensityUtils.dpToPx(activity, 6.0F), DensityUtils.dpToPx(activity, 6.0F));
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

}
