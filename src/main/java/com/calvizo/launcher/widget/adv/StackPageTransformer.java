/*
 * Lays a pager's pages out as a stack. The current page and up to stackCount pages behind it are
 * scaled down, faded and shifted step by step so they peek out from one edge. The page leaving
 * folds away about its far edge with rotation, shrinking and fading. Offsets are derived once from
 * the first page size seen, using the top scale, overlap factor and alignment. Pages beyond the
 * stack or past the leaving one are hidden.
 */
package com.calvizo.launcher.widget.adv;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.calvizo.launcher.widget.adv.interpolation.LinearMapper;

/**
 * ViewPager转换器（堆叠）<br/>
 * 注意：只适用HORIZONTAL 和 VERTICAL
 */

public class StackPageTransformer implements ViewPager.PageTransformer {

    /** 最大堆叠数 */
    private int stackCount;
    /** 页面滚动方向 */
    private StackOrientation orientation;
    /** 左右起始坐标偏移量*/
    private float stackShift;
    /**
     * Makes initStackOffsets run once, on the first transformPage call.
     */
    private boolean started = false;
    /** 顶部视图缩放系数 */
    private float topScale;
    /** 每层缩放步进值 */
    private float scaleStep;
    /** 和Overlap缩放有关系 */
    private float overlapOffset;
    /** 重合因子 */
    private float overlap;
    /** 透明度步进值 */
    private float alphaStep;
    /** 对齐偏移量 */
    private float alignOffset;
    /** 对齐方式 */
    private StackAlignment alignment;
    private Interpolator decelerator;
    private Interpolator accelerator;
    private LinearMapper overlapCurve;

    /**
     * @param stackCount    设定显示View的总数
     * @param orientation   堆叠出现的方向
     * @param topScale      当前页的缩放比率
     * @param topPageHeight 堆叠顶部页面的缩放比率
     * @param overlap       重叠比率
     * @param alignment     对其方式
     */
    public StackPageTransformer(int stackCount, StackOrientation orientation,
                                float topScale, float topPageHeight,
                                float overlap, StackAlignment alignment) {
        // 验证参数范围
        validateParams(topScale, topPageHeight, overlap);
        this.stackCount = stackCount;
        // For example, stackCount 2 gives 1/3, so pages at -1, -2 and -3 get alpha 2/3, 1/3 and 0.
        this.alphaStep = 1.0f / (this.stackCount + 1);
        this.topScale = topScale;
        // For example, topScale 0.9, topPageHeight 0.7 and stackCount 2 give a step of 0.1, so the
        // page at -2 is scaled to 0.7.
        this.scaleStep = (topScale - topPageHeight) / this.stackCount;
        this.overlap = overlap;
        this.orientation = orientation;
        this.alignment = alignment;
        this.decelerator = new DecelerateInterpolator(1.3f);
        this.accelerator = new AccelerateInterpolator(0.6f);
        // Used for the leaving page: its eased position goes through this curve, and the result is
        // subtracted from topScale.
        this.overlapCurve = new LinearMapper(0, 1, 0, this.topScale);
    }

    @Override
    public void transformPage(View page, float position) {
        // 只有在第一位的才是可交互的
        if (position == 0F)
            page.setClickable(true);
        else
            page.setClickable(false);
        // 是横向还是纵向
        int pageDimension = 0;
        switch (this.orientation) {
            case VERTICAL:
                pageDimension = page.getHeight();
                break;
            case HORIZONTAL:
                pageDimension = page.getWidth();
                break;
        }
        // 计算偏移量、及最终位移
        if (!this.started) {
            this.started = true;
            // Sizes are read from the first page transformed, and later size changes don't update
            // the offsets.
            this.initStackOffsets(pageDimension);
        }
        // 重置纵向和横向之间的转换属性
        switch (this.orientation) {
            case VERTICAL:
                page.setRotationX(0);
                page.setPivotY(pageDimension / 2F);
                page.setPivotX(page.getWidth() / 2F);
                break;
            case HORIZONTAL:
                page.setRotationY(0);
                page.setPivotX(pageDimension / 2F);
                page.setPivotY(page.getHeight() / 2F);
                break;
        }
        // 超出堆叠范围，隐藏
        if (position < -this.stackCount - 1) {
            // Beyond the stack, for example below -3 when stackCount is 2.
            page.setAlpha(0F);
            // 堆叠中的页面
        } else if (position <= 0) {
            // Scale shrinks linearly with depth, giving 0.9 at 0, 0.8 at -1 and 0.7 at -2 with the
            // preset values.
            float scaetY = this.topScale + this.scaleStep * position;
            // Moves the page by its dimension times its depth, for example 600 px for a 600 px
            // page at -1.
            float shift = pageDimension * -position;
            float alphaMultiplier = this.alphaStep * position + 1;
            // For example, with dimension 600, the preset values and CENTER, a page at -1 gets 6 +
            // 16 − 60 = −38.
            float translationX = this.computeTranslation(position, scaetY, pageDimension);

            page.setScaleX(scaetY);
            page.setScaleY(scaetY);
            page.setAlpha(alphaMultiplier);
            switch (this.orientation) {
                case VERTICAL:
                    page.setTranslationY(shift + translationX);
                    break;
                case HORIZONTAL:
                    page.setTranslationX(shift + translationX);
                    break;
            }
            // 正在滑出的页面
        } else if (position <= 1) {
            // Only positions in (0, 1] reach here, since exactly 0 takes the stacked branch.
            float shift = pageDimension * position;
            float scale = this.topScale - this.overlapCurve.interpolate(
                    this.decelerator.getInterpolation(position));
            // Clamped in case the curve output exceeds topScale.
            if (scale < 0)
                scale = 0;
            // For example, overlapOffset 16 at position 0.5 gives −8, shrinking to 0 as the page
            // moves fully out.
            float negativeShift = -overlapOffset * (1 - position);
            // AccelerateInterpolator returns 1 at input 1, so the rotation eases from 0 to −90
            // degrees as position goes from 0 to 1.
            float rotation = -(this.accelerator.getInterpolation(position) * 90F);

            if (rotation < -90F)
                rotation = -90F;
            float alphaMultiplier = 1 - position;
            if (alphaMultiplier < 0)
                alphaMultiplier = 0;
            // 应用旋转和移位
            switch (this.orientation) {
                case VERTICAL:
                    // The pivot sits at the far edge so the page folds about it while leaving.
                    page.setPivotY(pageDimension);
                    page.setRotationX(rotation);
                    page.setScaleX(this.topScale);
                    page.setScaleY(scale);
                    page.setTranslationY(-shift - stackShift + negativeShift);
                    break;
                case HORIZONTAL:
                    page.setPivotX(pageDimension);
                    // The Y rotation uses the opposite sign of the X rotation in the vertical
                    // case.
                    page.setRotationY(-rotation);
                    page.setScaleY(this.topScale);
                    page.setScaleX(scale);
                    page.setTranslationX(-shift - stackShift + negativeShift);
                    break;
            }
            page.setAlpha(alphaMultiplier);
            // 堆栈末底之上
        } else if (position > 1) {
            page.setAlpha(0F);
        }
    }

    /**
     * 初始化堆栈偏移量及实际移位
     *
     * @param pageSize 尺寸
     */
    private void initStackOffsets(int pageSize) {
        // For example, with size 600, topScale 0.9, stackCount 2 and overlap 0.8: (600 − 540) / 3
        // × 0.8 = 16.
        this.overlapOffset = (pageSize - this.topScale * pageSize) / (this.stackCount + 1) * this.overlap;
        // Same example: 0.5 × 600 × 0.2 × 0.1 = 6.
        float baseOffset = 0.5F * pageSize * (1 - this.overlap) * (1 - this.topScale);
        // Each alignment splits 2 × baseOffset between alignOffset and stackShift in different
        // shares, and the two always sum to 2 × baseOffset.
        switch (this.alignment) {
            case TOP:
                this.alignOffset = 0;
                this.stackShift = 2 * baseOffset;
                break;
            case CENTER:
                this.alignOffset = baseOffset;
                this.stackShift = baseOffset;
                break;
            case BOTTOM:
                this.alignOffset = 2 * baseOffset;
                this.stackShift = 0;
                break;
        }
    }

    /**
     * 计算要应用于视图的最终位移
     * <p>This is a sum of a custom translation using {@link #overlapOffset} along with the per-alignment base
     * translation.</p>
     *
     * @param position  视图在堆叠中的当前位置
     * @param scale     自定义方法计算后的比率
     * @param dimension 沿方向轴的视图尺寸
     * @return 按此计算平移视图
     */
    private float computeTranslation(float position, float scale, int dimension) {
        // Same example at position 0 with scale 0.9: 6 + 2 × 16 + 0.5 × 600 × (−0.1) = 8.
        return this.alignOffset + (this.stackCount + position) * this.overlapOffset
                + 0.5F * dimension * (scale - 1);
    }

    /**
     * 校验参数范围
     */
    private void validateParams(float currentPageScale, float topStackedScale, float overlap) {
        // These checks run before any field is set, so a bad argument throws from the constructor.
        // The preset 0.9, 0.7 and 0.8 pass all three.
        if (currentPageScale <= 0 || currentPageScale > 1) {
            throw new IllegalArgumentException(
                    getClass().getSimpleName()
                            + ": Current page scale not correctly defined. " +
                            "Be sure to set it to value from (0, 1].");
        }
        if (topStackedScale <= 0 || topStackedScale > currentPageScale) {
            throw new IllegalArgumentException(
                    getClass().getSimpleName()
                            + ": Top stacked page scale not correctly defined. " +
                            "Be sure to set it to value from (0, currentPageScale].");
        }
        if (overlap < 0 || overlap > 1) {
            throw new IllegalArgumentException(
                    getClass().getSimpleName()
                            + ": Overlap factor not correctly defined. " +
                            "Be sure to set it to value from [0, 1].");
        }
    }

    /**
     * 堆栈方向
     */
    public enum StackOrientation {
        /** Stack Pages Vertically */
        VERTICAL(OrientationViewPager.Orientation.VERTICAL),
        /** Stack Pages Horizontally */
        HORIZONTAL(OrientationViewPager.Orientation.HORIZONTAL);

        /**
         * The pager orientation that AutoScrollPager.initStackWithParams hands to setOrientation.
         */
        private final OrientationViewPager.Orientation orientation;

        StackOrientation(OrientationViewPager.Orientation orientation) {
            this.orientation = orientation;
        }

        public OrientationViewPager.Orientation getOrientation() {
            return orientation;
        }
    }

    /**
     * 对齐方式
     */
    public enum StackAlignment {TOP, CENTER, BOTTOM}
}
