/*
 * Spreads a short list of ad items over a large virtual page count, reusing each item's single
 * view for every position that maps to it. instantiateItem moves that view into the container,
 * records which position now owns it, and has the native ad manager load an ad into it with the
 * item as listener. destroyItem removes a view only for its current owner.
 */
package com.calvizo.launcher.widget.adv;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.calvizo.framework.ads.NativeAdManager;
import com.calvizo.framework.ads.ui.AdViewBase;
import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AdPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<AdItem> ads;
    private NativeAdManager adsLoader;
    // The position that currently shows each shared ad view.
    private HashMap<View, Integer> owners = new HashMap<>();

    public AdPagerAdapter(Context ctx, ArrayList<AdItem> ads) {
        context = ctx;
        this.ads = ads;
        if (context instanceof BaseActivity) {
            adsLoader = ((BaseActivity) context).getAds();
        } else if (context instanceof LauncherActivity) {
            // The home screen is no BaseActivity; it keeps its own ad manager.
            adsLoader = ((LauncherActivity) context).getAdManager();
        }
    }

    @Override
    public int getCount() {
        // This is a fixed virtual size, and positions wrap onto the ad list by modulo.
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdViewBase view = null;
        if (AndroidUtils.isEmpty(ads)) return view;

        int count = ads.size();
        // For example, with 3 ads, positions 500 and 497 both map to index 2 and so share one
        // view.
        int index = position % count;
        AdItem item = ads.get(index);
        view = item.getAdView();
        // 从原父布局移除
        ViewParent parent = view.getParent();
        // A view can have only one parent, so it is detached from wherever an earlier position
        // placed it.
        if (parent != null && (parent instanceof ViewGroup)) ((ViewGroup) parent).removeView(view);
        container.addView(view);
        owners.put(view, position);
        // adsLoader is only set when the context is a BaseActivity or the LauncherActivity.
        adsLoader.loadNativeAd(CrashReporter.getInstance(context),
                "YOUR_FB_PLACEMENT_ID", view, item);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (AndroidUtils.isEmpty(ads)) return;

        View view = ads.get(position % ads.size()).getAdView();
        Integer owner = owners.get(view);
        // Skip when another position has since taken this shared view, because removing it here
        // would blank the page that now shows it.
        if (owner == null || owner != position) return;
        owners.remove(view);
        container.removeView(view);
    }
}
