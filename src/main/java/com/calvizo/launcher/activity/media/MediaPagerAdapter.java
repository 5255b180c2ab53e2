/*
 * Pages through a list of media items, one ImageView per page, loading each image through the
 * activity's media manager. instantiateItem builds and attaches the view and returns it as the
 * page key. destroyItem removes that same view, and isViewFromObject matches view and key by
 * identity. The activity must be a BaseActivity, since the constructor casts it.
 */
package com.calvizo.launcher.activity.media;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.media.MediaManager;
import com.calvizo.launcher.R;
import com.calvizo.launcher.data.MediaBean;

import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<MediaBean> mediaList;
    private final MediaManager imageLoader;
    /**
     * Selects whether pages show each item's source file or its target file.
     */
    private boolean useSource;

    public MediaPagerAdapter(Activity activity, List<MediaBean> photos, boolean useSource) {
        this.activity = activity;
        this.mediaList = photos;
        this.useSource = useSource;
        imageLoader = ((BaseActivity)activity).getDataManager();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing.
        return mediaList == null ? 0 : mediaList.size();
    }

    public View createImageView(ViewGroup viewGroup, int position) {
        ImageView imageView = new ImageView(viewGroup.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added to the container here. destroyItem(ViewGroup, int, Object) later removes this same view.
        viewGroup.addView(imageView);
        MediaBean imageBean = mediaList.get(position);
        String path = useSource ? imageBean.getSource().getAbsolutePath() : imageBean.getTarget().getAbsolutePath();
        imageLoader.loadImageRes(imageView, path, R.drawable.default_picture_image, false);
        return imageView;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        return createImageView(viewGroup, position);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object o) {
        viewGroup.removeView((View)o);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The view itself serves as the page key, so identity comparison is enough.
        return view == o;
    }
}
