/*
 * FrameLayout that inflates the ad_view layout into itself, reads sizing and layout choices from
 * the AdViewStyle attributes, and fills up to two description layouts from a Facebook NativeAd.
 * The constructor reads the attributes before binding views, so the flags and resource ids set by
 * readStyleAttributes decide which ViewStubs are inflated and how tall the media container starts
 * out. bindViews schedules a MeasureRunnable through ViewLayoutUtils.onLayoutReady, which calls
 * back into applyMeasuredHeight once a real size exists, to split the height between media and
 * description and set the side margins. bindNativeAd then pushes the ad's media, icon and texts
 * into whichever views exist and shows the whole view.
 */
package com.calvizo.framework.ads.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.SdkVersion;
import com.calvizo.launcher.util.ViewLayoutUtils;
import com.calvizo.launcher.util.ViewUtils;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * the base class for ad view
 */
public class AdViewBase extends FrameLayout {

    private static final String TAG = AdViewBase.class.getSimpleName();

    protected int layoutRes;
    protected int secondLayoutRes;

    protected View adView;
    protected View secondAdView;

    protected TextView titleView;
    protected TextView secondaryTitleView;
    protected ImageView iconView;
    protected ImageView secondaryIconView;
    protected MediaView mediaView;
    protected ViewGroup mediaContainer;
    protected View bandageView;
    protected TextView ctaView;
    protected TextView secondaryCtaView;
    protected TextView bodyView;
    protected TextView secondaryBodyView;

    protected int mediaHeight;

    protected float mediaHeightRatio;
    /**
     * when true, the description views are inflated into the stubs over the media view
     */
    protected boolean floatOverMedia;
    protected float widthRatio = -1;

    //must-be-clickable views
    protected List<View> clickableViews = new ArrayList<View>();
    protected float marginRatio;

    protected void bindViews(View adViewBase) {

        mediaView = (MediaView) adViewBase.findViewById(R.id.media_view);
        mediaContainer = (ViewGroup) adViewBase.findViewById(R.id.media_container);


        // Replaces the container's params with RelativeLayout ones, so its parent in ad_view must
        // be a RelativeLayout; the starting height is the mediaHeight attribute, or 0 when that
        // attribute was absent.
        adViewBase.findViewById(R.id.media_container).setLayoutParams(
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mediaHeight));

        // floatOverMedia picks the stub pair over the media view, otherwise the ad_desc_style
        // pair; each chosen stub is used only when its layout resource is set.
        ViewStub floatContentStubOverMediaView = (ViewStub) adViewBase.findViewById(
                floatOverMedia ? R.id.float_stub_over_media_view : R.id.ad_desc_style);
        ViewStub float_stub_over_media_view_1 = (ViewStub) adViewBase.findViewById(
                floatOverMedia ? R.id.float_stub_over_media_view1 : R.id.ad_desc_style1);

        bandageView = adViewBase.findViewById(R.id.media_bandage);
        ViewUtils.initViews(new View[]{bandageView});

        // layoutRes 0 means the attribute was absent: the stub stays uninflated and adView and its
        // four child views stay null, which applyMeasuredHeight checks for adView and bindNativeAd
        // checks for the icon.
        if (layoutRes != 0) {
            floatContentStubOverMediaView.setLayoutResource(layoutRes);
            // ViewStub.inflate replaces the stub in its parent and works only once, so bindViews
            // must not run twice on the same view.
            adView = floatContentStubOverMediaView.inflate();

            iconView = (ImageView) adView.findViewById(R.id.icon);
            titleView = (TextView) adView.findViewById(R.id.name);
            bodyView = (TextView) adView.findViewById(R.id.desc);
            ctaView = (TextView) adView.findViewById(R.id.button);
        }

        if (secondLayoutRes != 0) {

            float_stub_over_media_view_1.setLayoutResource(secondLayoutRes);
            secondAdView = float_stub_over_media_view_1.inflate();

            secondaryIconView = (ImageView) secondAdView.findViewById(R.id.icon);
            secondaryTitleView = (TextView) secondAdView.findViewById(R.id.name);
            secondaryBodyView = (TextView) secondAdView.findViewById(R.id.desc);
            secondaryCtaView = (TextView) secondAdView.findViewById(R.id.button);

            // INVISIBLE rather than GONE keeps the second layout measured and laid out, so its
            // height is available for the comparison in applyMeasuredHeight.
            secondAdView.setVisibility(View.INVISIBLE);
        }

        // Runs after both stubs are inflated, so the views collected from this view include the
        // inflated description layouts.
        clickableViews.addAll(ViewUtils.collectChildViews(this));

        // Before the first layout pass getWidth and getHeight return 0, which is why sizing waits
        // for this callback.
        postLayout();
    }

    public AdViewBase(Context context) {
        this(context, null);
    }

    public AdViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.AdViewStyle);
        readStyleAttributes(a);

        // The string resource must parse as a float, or the constructor throws
        // NumberFormatException.
        marginRatio = Float.parseFloat(String.valueOf(
                SdkVersion.getString(context, R.string.margin_ratio)));


        bindViews(inflate(context, R.layout.ad_view, this));
    }

    private void readStyleAttributes(TypedArray a) {

        // Indexes follow the attribute order in StyleableIds.Styleable.AdViewStyle: 0
        // floatOverMedia, 1 layoutRes, 2 secondLayoutRes, 3 mediaHeight, 4 mediaHeightRatio, 5
        // widthRatio; reordering that array changes what each index reads.
        if (null != a) {

            if (a.hasValue(3)) {
                mediaHeight = a.getDimensionPixelOffset(3, 0);
            }

            if (a.hasValue(0)) {
                floatOverMedia = a.getBoolean(0, false);
            }

            if (a.hasValue(1)) {
                layoutRes = a.getResourceId(1, 0);
            }

            if (a.hasValue(2)) {
                secondLayoutRes = a.getResourceId(2, 0);
            }

            if (a.hasValue(4)) {
                mediaHeightRatio = a.getFloat(4, 0);
            }

            if (a.hasValue(5)) {

                widthRatio = a.getFloat(5, marginRatio);
            }


            // recycle returns the array to the shared pool, so it must not be read after this.
            a.recycle();
        }
    }

    private void postLayout() {

        ViewLayoutUtils.onLayoutReady(this, MeasureRunnable.create(this));
    }

    void applyMeasuredHeight() {

        int w = getWidth();
        // getSize keeps the low 30 bits, so an ordinary pixel height passes through unchanged.
        int h = View.MeasureSpec.getSize(getHeight());

        // Resizing happens only when both the mediaHeight attribute and a ratio are nonzero; for
        // example h 600 and ratio 0.4 give mediaHeight 240 and leave 360 for the description.
        if (0 != mediaHeight && 0 != mediaHeightRatio) {

            //1. change-and-set media-view height

            mediaHeight = (int) (h * mediaHeightRatio);

            // Params are changed in place and then set back, because setLayoutParams is what
            // requests a new layout pass.
            ViewGroup.LayoutParams mediaLayoutParams = mediaView.getLayoutParams();
            mediaLayoutParams.height = mediaHeight;
            mediaView.setLayoutParams(mediaLayoutParams);

            ViewGroup.LayoutParams containedViewLayoutParams = mediaContainer.getLayoutParams();
            containedViewLayoutParams.height = mediaHeight;
            mediaContainer.setLayoutParams(containedViewLayoutParams);


            //2. if not float-over-media-view, change-and-set desc-view height, to fill the rest height
            if (!floatOverMedia && null != adView) {

                View theHeightBase = adView;
                if (null != secondAdView) {

                    // The taller of the two description views is the one resized; on equal heights
                    // secondAdView is chosen, and the other view keeps its height.
                    theHeightBase = adView.getHeight() > secondAdView.getHeight()
                            ? adView : secondAdView;
                }


                int dh = h - mediaHeight;

                // The cast assumes the stub's parent in ad_view is a FrameLayout, so the inflated
                // view carries FrameLayout params.
                FrameLayout.LayoutParams adLayoutParams = (FrameLayout.LayoutParams) theHeightBase.getLayoutParams();
                adLayoutParams.height = dh;

                ConsolePrinter.printObjects(TAG,
                        "measure",
                        mediaHeight, mediaHeightRatio, dh);
                theHeightBase.setLayoutParams(adLayoutParams);
            }
        }

        // -1 marks that no widthRatio attribute was given; for example width 1080 and ratio 0.05
        // give margins of 54 px.
        if (widthRatio != -1) {
            int m = (int) (w * widthRatio);
            ViewLayoutUtils.setMargins(this, m);
        }
    }

    /**
     * bind ad info
     *
     * @param ad : native ad
     */
    public void bindNativeAd(NativeAd ad) {

        // The media view is bound only when mediaHeight is nonzero, that is when the mediaHeight
        // attribute was set or a ratio later replaced it.
        if (0 != mediaHeight) {
            mediaView.setNativeAd(ad);

            ViewUtils.refreshViews(mediaView, bandageView);
        }

        if (null != iconView
                || null != secondaryIconView) {

            // Both icon views share one icon image; when the ad has no icon neither view is
            // touched and each keeps what it showed before.
            NativeAd.Image adCoverImage = ad.getAdIcon();
            if (null != adCoverImage) {
                if (null != iconView) {
                    NativeAd.downloadAndDisplayImage(adCoverImage, iconView);
                }
                if (null != secondaryIconView) {
                    NativeAd.downloadAndDisplayImage(adCoverImage, secondaryIconView);
                }
            }
        }

        ViewUtils.setText(ad.getAdTitle(), new TextView[]{titleView, secondaryTitleView});

        ViewUtils.setText(ad.getAdBody(), new TextView[]{bodyView, secondaryBodyView});

        ViewUtils.setText(ad.getAdCallToAction(), new TextView[]{ctaView, secondaryCtaView});
        ViewUtils.refreshViews(ctaView, secondaryCtaView);


        // The view is shown only after all content is set, so it never appears half filled.
        setVisibility(View.VISIBLE);
    }

    public List<View> getClickableViews() {
        // Returns the field itself, not a copy, so callers see and can change this view's list.
        return clickableViews;
    }

}
