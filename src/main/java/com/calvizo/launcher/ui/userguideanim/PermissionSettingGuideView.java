/*
 * A guide animation that loops through two scenes. In the first scene a hand slides up while the
 * app list scrolls, and a ripple plays. In the second scene a hand swipes sideways while a
 * progress bar fills, and the end of the swipe starts the first scene again, so the loop runs
 * until the stop animation resets it. show() sets animationDuration to 0, which skips the first
 * scene; hide() and reset() play it. The stop button or the back key rotate and shrink the
 * indicator, then resetLayout restores the views and notifies finishListener.
 */
package com.calvizo.launcher.ui.userguideanim;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.RippleBackground;
import com.calvizo.launcher.util.ViewUtils;

/**
 * the guide view, it has two scenes total.
 */
public class PermissionSettingGuideView extends FrameLayout {
    protected LinearLayout secondSceneParent;
    protected ImageView appListToRoll;
    protected RippleBackground verticalHandRipple;
    protected View verticalHand;
    protected TextView tipText;
    protected View verticalHandContainer;
    protected ImageView horizontalHand;
    protected ProgressBar progressBar;
    protected View stopButton;
    protected FrameLayout firstSceneParent;
    /**
     * Length in milliseconds of the sideways swipe and of the progress fill that runs alongside
     * it.
     */
    protected final int rollDuration = 1000;
    protected final int hideDuration = 1000;
    /**
     * 0 means go straight to the swipe scene. Otherwise the first scene's scroll takes 60% of this
     * value (600 ms) and the hand's exit takes 50% (500 ms).
     */
    protected int animationDuration = 1000;
    private final float halfRatio = 0.5f;
    private final float handOffsetRatio = 0.15f;
    /* unused*/
    private final float unusedRatio = 0.2f;
    /**
     * Applied once in moveHand as fractions of the hand's own size. For example, a 100×100 hand
     * shifts 22 px right and 43 px down.
     */
    private final float handTranslateXRatio = 0.22f;
    private final float handTranslateYRatio = 0.43f;
    protected ScrollView scrollView;
    /**
     * Set by moveHand, so dispatchDraw positions the hand and the ripple only once.
     */
    private boolean handTranslated = false;

    @Deprecated
    protected boolean legacyFlag = false;
    protected View indicateContainer;
    /**
     * The first ripple pass uses startRippleThen; later passes use startRepeatingThen. resetLayout
     * clears it.
     */
    private boolean loopStarted = false;
    protected GuideCallbacks.StopClickListener stopListener;
    protected GuideCallbacks.GuideDismissListener backListener;
    protected GuideCallbacks.HideFinishedListener finishListener;

    public PermissionSettingGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout id comes from an overridable method called inside this constructor. A
        // subclass override therefore runs before the subclass's fields are set, and must return a
        // constant.
        inflate(context, getLayoutResInt(), this);
        initViews(context);
    }

    protected int getLayoutResInt() {
        return R.layout.permission_guide_view;
    }

    public PermissionSettingGuideView(Context context) {
        this(context, null);
    }

    public PermissionSettingGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        tipText = (TextView) findViewById(R.id.tv_guide_user);
        secondSceneParent = (LinearLayout) findViewById(R.id.second_scene_parent);
        verticalHand = findViewById(R.id.vertical_hand);
        verticalHandRipple = (RippleBackground) findViewById(R.id.vertical_hand_ripple_bg);
        verticalHandContainer = findViewById(R.id.vertical_hand_container);
        horizontalHand = (ImageView) findViewById(R.id.horizontal_hand);
        progressBar = (ProgressBar) findViewById(R.id.open_process_indicator);
        stopButton = findViewById(R.id.stop_btn);
        stopButton.setOnClickListener(createStopClickListener());
        appListToRoll = (ImageView) findViewById(R.id.app_list_to_roll);
        firstSceneParent = (FrameLayout) findViewById(R.id.first_scene_parent);
        indicateContainer=findViewById(R.id.indicate_container);
        scrollView=(ScrollView)findViewById(R.id.scrollview);
        loopStarted=false;
    }

    /**
     * The listener is told about the tap before the hide animation starts.
     */
    private View.OnClickListener createStopClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopListener != null)
                    stopListener.onStopClick();
                hideStopButton();

            }
        };
    }

    /**
     * Used as the start action of the rotation in hideStopButton. It shrinks the container to
     * nothing around its right edge over 300 ms. When that finishes it restores the layout and
     * only then calls finishListener.
     */
    private Runnable createHideRunnable() {
        return new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                indicateContainer.setPivotX(getRight());
                indicateContainer
                        .animate()
                        .scaleX(0)
                        .scaleY(0)
                        .setInterpolator(
                                new DecelerateInterpolator())
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                resetLayout();
                                if (finishListener != null)
                                    finishListener.onHideFinished();
                            }
                        }).start();
            }
        };
    }

    private void resetLayout() {

        ViewUtils.toggleVisibility(indicateContainer, stopButton);
        // Moves the pivots and, with zero-duration animations, undoes the 27° rotation, the zero
        // scale and the faded button left by hideStopButton.
        indicateContainer.setPivotX(getWidth());
        indicateContainer.setPivotY(getHeight());
        indicateContainer.animate().rotation(0).scaleX(1).scaleY(1)
                .setDuration(0).start();
        stopButton.animate().alpha(1)
                .setDuration(0).start();

        if (scrollView != null)
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        ViewUtils.resetViews(verticalHandContainer, scrollView);
        verticalHandRipple.endRipple();
        verticalHandRipple.stopRipple();
        loopStarted=false;
    }

    /**
     * Rotates the indicator 27° and fades the stop button over 300 ms. The scale-down begins at
     * the same moment through the start action.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideStopButton() {

        indicateContainer.animate()
                .rotation(27)
                .withStartAction(createHideRunnable())
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(300).start();

        stopButton.animate().alpha(0)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(300).start();

    }

    @Deprecated
    public void setTipText(String text) {
        if (!TextUtils.isEmpty(text) && tipText != null) {
            tipText.setText(text);
        }
    }

    /**
     * View sizes are only known after layout, so the hand offset is computed at the first draw.
     * The ripple moves down by (top + height × 0.15) / 2; for example, top 100 and height 200 give
     * 65 px. This is skipped while animationDuration is 0.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animationDuration != 0 && !handTranslated) {
            moveHand();
            verticalHandRipple.animate().translationY((verticalHandContainer.getTop() + verticalHandContainer.getHeight() * handOffsetRatio) / 2).setDuration(0).start();
        }

    }

    public void setBackListener(GuideCallbacks.GuideDismissListener l) {
        backListener = l;
    }

    public void setFinishListener(GuideCallbacks.HideFinishedListener l) {
        finishListener = l;
    }

    public void hide() {
        setSceneShown(false);
    }

    public void show() {
        setSceneShown(true);
    }

    /**
     * Subclasses can override this to change what show() and hide() do.
     */
    public void setSceneShown(boolean shown) {
        playScenes(shown);
    }

    /**
     * Back to the first frame, and the scenes play again from the first one; unlike show() and
     * hide(), in every edition.
     */
    public void reset() {
        resetLayout();
        playScenes(false);
    }

    /**
     * Makes the hand, the stop button and the indicator visible again and hides the second scene.
     * It then cancels running animations before restarting, so calling it repeatedly does not
     * stack animation chains.
     */
    private void playScenes(boolean shown) {
        ViewUtils.showViews(verticalHandContainer, stopButton, indicateContainer);
        if (shown) {
            animationDuration = 0;
            // In shown mode the first-scene hand and list stay hidden, because the loop begins at
            // the swipe.
            ViewUtils.hideViews(verticalHandContainer, appListToRoll);
        } else {
            animationDuration = 1000;
        }
        ViewUtils.hideViews(secondSceneParent);
        ViewUtils.clearAnimations(appListToRoll, verticalHandContainer, horizontalHand, progressBar, stopButton);
        startSceneAnimation();
    }

    private void startSceneAnimation() {

        if (animationDuration == 0) {
            beginHorizontalSwipe();

        } else {
            ViewUtils.showViews(firstSceneParent, verticalHandContainer, appListToRoll);
            long verticalScrollAnimDuration = (int) (animationDuration * 0.6f);
            // Moves the hand container from 0.4 to -0.2 of the parent's height, which is upward.
            TranslateAnimation translateY = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_PARENT, 0.4f, Animation.RELATIVE_TO_PARENT, -0.2f);
            translateY.setInterpolator(new DecelerateInterpolator());
            translateY.setDuration(verticalScrollAnimDuration);
            translateY.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Scrolls the list toward scrollView.getBottom() over the same 600 ms, so the
                    // list rolls while the hand moves.
                    ObjectAnimator oa = ObjectAnimator.ofInt(scrollView, "scrollY",
                            scrollView.getBottom());
                    oa.setDuration((long) (animationDuration * 0.6f)).start();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Moves the hand back down from -0.2 to 0.15 of the parent's height.
                    // Fill-after keeps it at the end position until the ripple finishes.
                    TranslateAnimation translateOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.15f);
                    translateOut.setInterpolator(new DecelerateInterpolator());
                    translateOut.setDuration((int) (animationDuration * 0.5f));
                    translateOut.setFillAfter(true);
                    translateOut.setFillEnabled(true);
                    translateOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggleLoop();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    ViewUtils.startAnimation(translateOut, verticalHandContainer);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }


            });
            ViewUtils.startAnimation(translateY, verticalHandContainer);
        }
    }


    /**
     * Whichever ripple call runs, the runnable it is given starts the swipe scene when the ripple
     * completes.
     */
    private void toggleLoop() {
        if (loopStarted) {
            verticalHandRipple.startRepeatingThen(createResetRunnable());
        } else {
            verticalHandRipple.startRippleThen(createResetRunnable());
            loopStarted = true;
        }
    }

    private Runnable createResetRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                beginHorizontalSwipe();
            }
        };
    }

    private void moveHand() {
        verticalHand.animate().translationX(verticalHand.getWidth() * handTranslateXRatio).setDuration(0).start();
        verticalHand.animate().translationY(verticalHand.getHeight() * handTranslateYRatio).setDuration(0).start();
        handTranslated = true;
    }


    private void beginHorizontalSwipe() {
        verticalHandRipple.stopRipple();
        // The bar is zeroed and the scenes are swapped before the swipe, so each pass starts with
        // an empty bar.
        progressBar.setProgress(0);
        ViewUtils.toggleVisibility(firstSceneParent,secondSceneParent);
        ViewUtils.startAnimation(createSwipeAnimation(), horizontalHand);
    }

    private TranslateAnimation createSwipeAnimation() {
        // Slides the hand from its own x position to 0.8 of its own width, with y unchanged, at a
        // linear rate over rollDuration.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 0);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ViewUtils.startAnimation(createProgressAnimation(), progressBar);
                if (scrollView != null)
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding both scenes and calling startSceneAnimation() again is what closes the
                // loop. When animationDuration is 0, this comes straight back to another swipe.
                ViewUtils.hideViews(firstSceneParent, secondSceneParent);
                startSceneAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(rollDuration);
        return translateAnimation;
    }


    private ProgressAnimation createProgressAnimation() {
        // Fills the bar from 15 to 100 over the same 1000 ms as the swipe.
        ProgressAnimation progressAnimation = new ProgressAnimation(progressBar, 15, 100);
        progressAnimation.setDuration(rollDuration);
        return progressAnimation;
    }

    private class ProgressAnimation extends Animation {
        private ProgressBar progressBar;
        private float startProgress;
        private float endProgress;

        public ProgressAnimation(ProgressBar progressBar, float startProgress, float endProgress) {
            this.progressBar = progressBar;
            this.startProgress = startProgress;
            this.endProgress = endProgress;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Linear from start to end. For example, interpolatedTime 0.5 gives 15 + 85 × 0.5 =
            // 57.5, which is set as 57. The final frame at 1 is skipped, so the bar stays at the
            // last value it reached.
            float mProgressValue = startProgress + (endProgress - startProgress)
                    * interpolatedTime;
            if (interpolatedTime != 1) {
                this.progressBar.setProgress((int) mProgressValue);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Reacts to the back key when it is released, and still passes the event on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The listener is told first. The hide animation runs only when the indicator is actually on
     * screen, because isShown also checks every ancestor.
     */
    public void onBackPressed() {
        if (null != backListener) {
            backListener.onDismiss();
        }
        if(indicateContainer.isShown()){
            hideStopButton();
        }
    }




}
