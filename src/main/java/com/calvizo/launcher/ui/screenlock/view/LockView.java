/*
 * Builds and drives the lock screen, which is five panes (the centre, a top pane, the PIN pad at
 * the bottom, and left and right panes), one of them shown at a time and moved by finger drags and
 * swipes. Touches on this view go to handleTouch, which drags the current pane and dims a
 * backdrop, and to a GestureDetector whose SwipeActionHandler calls swipeCallback. swipeCallback
 * runs animateSwipe, which looks up the next pane in touchTargets by the current Position and the
 * swipe direction, slides both panes, updates currentPosition and reapplies the wallpaper. The
 * wallpaper is decoded on a pool thread into static drawables and applied on the main thread
 * through mainHandler. Callers drive the lifecycle through show, hide, pause and onPause, and
 * supply the hint text through onResult.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.ads.ui.AdViewBase;
import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.screenlock.controller.CameraSupport;
import com.calvizo.launcher.ui.screenlock.controller.EventListener;
import com.calvizo.launcher.ui.screenlock.controller.StringCallback;
import com.calvizo.launcher.ui.screenlock.controller.WallpaperCache;
import com.calvizo.launcher.ui.screenlock.view.SwipeActionHandler.SwipeActionCallback;
import com.calvizo.launcher.ui.screenlock.view.SwipeGestureListener.SwipeDirection;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.BatteryUtil;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.DeviceInfo;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.util.ViewAnimations;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;

import java.io.IOException;
import java.io.InputStream;

/**
 * The complete layout of the lock screen.
 */
public class LockView extends FrameLayout implements StringCallback {

    private static final String TAG = LockView.class.getSimpleName();
    /**
     * Static, so every LockView instance shares it. It is written by the loadWallpaper pool thread
     * and read on the main thread by applyWallpaper, and it stays null until the first load
     * finishes.
     */
    private static Drawable wallpaperDrawable = null;
    /**
     * The drawable used behind the PIN pad. It is the same object as wallpaperDrawable unless
     * useBlurredWallpaper was true when the load ran.
     */
    private static Drawable blurredWallpaperDrawable = null;
    // animation of the view leaving the screen during a swipe
    private AnimTarget topTransition = new AnimTarget();
    // animation of the view entering the screen during a swipe
    private AnimTarget bottomTransition = new AnimTarget();
    /**
     * Pane views indexed by Position through getViewForPosition. guestPreview is a separate view
     * that is parked one screen width to the right and slides in during a leftward drag.
     */
    private View topView, leftView, rightView, centerView, guestPreview;
    // reference to the view where the lock password input is located
    private PinCodeView pinCodeView;
    // reference to the camera icon
    private ImageView cameraIcon;
    // reference to the progress bar; that shows the users batteryIndicator
    private ProgressBar batteryIndicator;
    // reference to the text view; that displays the users batteryIndicator as a number
    private TextView batteryInfo;
    /**
     * Pulsed by startChargingAnimation while the device charges, and gone otherwise.
     */
    private ImageView batteryCharging;
    /**
     * Bobs up and down through slideAnimation, which is restarted on every showLockScreen.
     */
    private ImageView unlockIcon;
    //  alpha backdrop
    private View alphaBackground;
    /**
     * Started by showLockScreen and startShimmer, and stopped by hide and pause.
     */
    private ShimmerTextView shimmerText;
    /**
     * Stays null until showFirstLaunchHint inflates it. It is reset to null by
     * dismissFirstLaunchHint, so the swipe callbacks use null to mean no hint is showing.
     */
    private View firstLaunchView;
    private View firstLaunchArrow;
    /**
     * Static and shared by all instances. The camera icon touch sets it to camera, a touch on the
     * centre area sets it back to normal, and an up swipe copies it into bottomTransition for
     * handleMode.
     */
    private static Mode currentMode = Mode.normal;
    /**
     * Bound to centerView. start and stop just forward to it.
     */
    private LockScreenWeatherPresenter slideHelper;
    private NotificationTipsController notificationViewHolder;
    /**
     * references to the Ads View
     */
    private AdViewBase adsView;
    /**
     * Told through onEvent when a swipe completes in camera mode.
     */
    private EventListener screenLockCallback;
    /**
     * The last string from onResult. While it is non-empty, showFirstLaunchHint does nothing and a
     * leftward drag does not pan the guest preview or the background.
     */
    protected String hintText;
    /**
     * Outside listener, called after the internal swipe animation has begun. It is volatile
     * because a caller on another thread may set it.
     */
    private volatile SwipeActionCallback gestureListener;
    /**
     * Filled in initViews. Index 0 is used as the horizontal extent and index 1 as the vertical
     * extent.
     */
    protected int screenSize[];
    private GestureDetector gestureDetector;
    /**
     * Receives the swipes recognised by SwipeActionHandler. Each method animates the pane change
     * first and then forwards the swipe to gestureListener. Up and left also dismiss a
     * first-launch hint that is showing. Up and down are dropped while the PIN pad is showing with
     * its fingerprint view visible, so the pane cannot leave during a scan.
     */
    private SwipeActionCallback swipeCallback = new SwipeActionCallback() {
        @Override
        public void onUp() {
            //if keypad is visible and fingerprint is scanning
            if (isBottomPosition() && ViewUtils.isVisible(pinCodeView.fingerprintView)) {
                //ignore swipe up at this moment
            } else {
                animateSwipe(currentPosition, SwipeDirection.up);
                if (gestureListener != null) {
                    gestureListener.onUp();
                }
                if (firstLaunchView != null) {
                    dismissFirstLaunchHint();
                }
            }
        }

        @Override
        public void onDown() {
            //if keypad is visible and fingerprint is scanning
            if (isBottomPosition() && ViewUtils.isVisible(pinCodeView.fingerprintView)) {
                //ignore swipe down at this moment
            } else {
                animateSwipe(currentPosition, SwipeDirection.down);
                if (gestureListener != null) {
                    gestureListener.onDown();
                }
            }

        }

        @Override
        public void onLeft() {
            animateSwipe(currentPosition, SwipeDirection.left);
            if (gestureListener != null) {
                gestureListener.onLeft();
            }
            if (firstLaunchView != null) {
                dismissFirstLaunchHint();
            }
        }

        @Override
        public void onRight() {
            animateSwipe(currentPosition, SwipeDirection.right);
            if (gestureListener != null) {
                gestureListener.onRight();
            }
        }
    };
    /**
     * downOffsetX and downOffsetY are the pane position minus the finger's raw position at
     * ACTION_DOWN. homeX and homeY are the centre pane's resting coordinates, to which every drag
     * release returns.
     */
    protected float downOffsetX, downOffsetY, homeX, homeY;
    protected SwipeActionHandler swipeGestureDetector;
    /**
     * Direction of the current finger drag: 0 none, 1 horizontal, 2 vertical
     */
    private volatile int dragDirection;
    protected final float dragRatio = 0.5f;
    /**
     * animDuration is the drag-release time in ms. Swipe transitions use it plus 93, which is 593
     * ms.
     */
    private final short minDragDistance = 20, animDuration = 500;
    /**
     * Read both by the loadWallpaper background task and by applyWallpaper. It must be set before
     * a load for a blurred drawable to be built.
     */
    protected boolean useBlurredWallpaper = false;
    /**
     * Raw screen coordinates at ACTION_DOWN. dx and dy in ACTION_MOVE are measured from these.
     */
    protected float downRawX = 0, downRawY = 0;
    /**
     * Coordinates relative to this view at ACTION_DOWN, used only for the synthetic fling
     * threshold.
     */
    protected float flingStartX = 0, flingStartY = 0;
    private boolean flingSent = false;
    /**
     * Minimum horizontal travel that triggers a synthetic fling. initViews raises it to at least
     * 42% of the screen width.
     */
    protected float minSlideDistance = 240;
    /**
     * Changed in animateSwipe before the animation runs, so touches during a transition already
     * act on the target pane.
     */
    private volatile Position currentPosition = Position.center;
    private Context appContext;
    /**
     * Five rows, one per Position index, and four columns, one per swipe direction. initViews
     * replaces this array once the panes exist.
     */
    private View[][] touchTargets = new View[5][4];
    private View baseBackground;

    /**
     * our default constructor - used for simply inflating this view in an activity/service
     *
     * @param context - our application / service context
     */
    public LockView(Context context, AttributeSet attrs, int defStyle) {
        // initViews must run before the listener below, because the listener uses pinCodeView,
        // gestureDetector and the panes.
        super(context, attrs, defStyle);
        initViews(context);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the PIN pad shows with its fingerprint view visible, the manual drag is
                // skipped, but the gesture detector still gets the event.
                if (isBottomPosition() && ViewUtils.isVisible(pinCodeView.fingerprintView)) {
                    //fingerprint is working
                } else {
                    handleTouch(event, getViewForPosition(currentPosition), currentPosition.equals(Position.center));
                }
                // The detector sees every event, so a drag that handleTouch moves by hand can also
                // end as a recognised swipe.
                gestureDetector.onTouchEvent(event);

                // Returning true consumes the whole gesture, so this view keeps getting the move
                // and up events.
                return true;
            }
        });
    }

    /**
     * Behaves exactly like an up swipe: it animates, notifies gestureListener and dismisses the
     * first-launch hint. dispatchTouchEvent calls it for touches on the ad view.
     */
    public void resetGesture() {
        swipeCallback.onUp();
    }

    /**
     * our default constructor - used for simply inflating this view in an activity/service
     *
     * @param context - our application / service context
     */
    public LockView(Context context) {
        // Chains to the two-argument constructor with no attributes, which then uses default style
        // 0.
        this(context, null);
    }


    /**
     * our default constructor - used for simply inflating this view in an activity/service
     *
     * @param context - our application / service context
     */
    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * setup the callback to be notified of screen lock events
     *
     * @param eventCallback - an implementation for the screen lock event callback
     */
    public void setScreenLockCallback(EventListener eventCallback) {
        this.screenLockCallback = eventCallback;
    }

    /**
     * setup the callback to be notified every time this view receives a swipe gesture
     *
     * @param eventCallback - an implementation for the swipe callback
     */
    public void setGestureListener(SwipeActionCallback eventCallback) {
        this.gestureListener = eventCallback;
    }


    /**
     * Registers an input listener on the {@link PinCodeView}, if present.
     *
     * @param eventCallback - an implementation for the screen lock PINCode event callback
     */
    public void setPinInputListener(PinCodeView.InputListener eventCallback) {
        // The pad comes from the inflated layout. If it is missing, the listener is silently
        // dropped.
        if (pinCodeView != null) {
            pinCodeView.setInputListener(eventCallback);
        }
    }

    /**
     * Registers a result listener on the {@link PinCodeView}, if present.
     *
     * @param eventCallback - an implementation for the screen lock PINCode event callback
     */
    public void setPinResultListener(PinCodeView.ResultListener eventCallback) {
        if (pinCodeView != null) {
            pinCodeView.setResultListener(eventCallback);
        }
    }


    /**
     * Shows a hint at the first launch of the lock screen.
     * This hint shows a "slide to the left" arrow.
     */
    public void showFirstLaunchHint() {
        // A non-empty hint string takes precedence, so no arrow hint is shown.
        if (TextUtils.isEmpty(hintText)) {
            if (firstLaunchView == null) {
                // The stub is inflated once. Later calls reuse firstLaunchView until
                // dismissFirstLaunchHint clears it.
                firstLaunchView = ((ViewStub) (centerView.findViewById(R.id.first_launch_view_stub))).inflate();
            }
            firstLaunchArrow = firstLaunchView.findViewById(R.id.iv_left_slide_arrow);
            // The 200 ms delay lets the arrow get laid out first. animateArrow sizes its movement
            // from the arrow's width, which is 0 before layout.
            centerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateArrow(firstLaunchArrow);
                }
            }, 200);
            // Tints the centre pane while the hint shows. dismissFirstLaunchHint sets it back to
            // 0, which is transparent.
            centerView.setBackgroundColor(getResources().getColor(R.color.lock_screen_first_launch_background));
        }
    }

    /**
     * Sways the view horizontally forever. It moves to a translation of 10% of its width and back,
     * each leg lasting 1000 ms. For example, a 200 px wide arrow travels 20 px.
     */
    private void animateArrow(final View view) {
        float left = view.getWidth() * 0.1f;
        ObjectAnimator propertyValuesHolder = new ObjectAnimator();
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, left).setDuration(1000);
        leftAnim.setRepeatCount(ObjectAnimator.INFINITE);
        leftAnim.setRepeatMode(ObjectAnimator.REVERSE);
        leftAnim.start();
    }

    /**
     * Puts the lock back in its shown state: the centre pane at home, the current wallpaper, the
     * shimmer, the icon bob, fresh battery figures and a clear backdrop.
     */
    public void showLockScreen() {
        resetPositions();
        applyWallpaper();
        startShimmer();
        unlockIcon.startAnimation(slideAnimation);
        updateBatteryInfo(batteryIndicator, batteryInfo);
        // Backdrop at 0 matches the centre position. Drags and swipes move it between 0 and 0.5.
        alphaBackground.setAlpha(0);
    }


    public void setShimmerText(String text) {
        shimmerText.setText(text);
    }

    /**
     * Hides every pane but the centre one and moves the centre pane back to homeX and homeY.
     */
    public void resetPositions() {
        ViewUtils.setInvisible(
                topView, pinCodeView,
                leftView, rightView);
        ViewUtils.setVisible(centerView);
        currentPosition = Position.center;
        if (centerView != null) {
            // A zero duration makes the move immediate, which also overrides any drag offset that
            // is still applied.
            centerView.animate().x(homeX).y(homeY).setDuration(0).start();
        }
    }

    /**
     * Only acts when the PIN pad is current. It runs a down swipe from there, which isAllowed
     * permits at bottom.
     */
    public void restoreBottomPosition() {
        if (currentPosition == Position.bottom) {
            animateSwipe(Position.bottom, SwipeDirection.down);
        }
    }

    @Override
    public void onResult(String s) {
        hintText = s;
        if (!TextUtils.isEmpty(hintText) && ConsolePrinter.isNotNull(firstLaunchView)) {
            dismissFirstLaunchHint();
        }
    }

    /**
     * True when the PIN pad is the current pane. Several touch and swipe paths check this to
     * decide whether fingerprint scanning should freeze movement.
     */
    public boolean isBottomPosition() {
        return currentPosition.equals(Position.bottom);
    }

    /**
     * General method for initializing our different views
     *
     * @param context - our application context
     */
    @SuppressLint("NewApi")
    private void initViews(Context context) {
        // Inflates the layout as children of this view. Every findViewById below depends on it.
        inflate(context, R.layout.screen_lock, this);
        // Must be set before loadWallpaper, which does nothing while appContext is null.
        // mainHandler is a field initializer, so it already exists when the background task posts
        // to it.
        appContext = context;

        baseBackground = findViewById(R.id.base_background);
        guestPreview = findViewById(R.id.guest_preview);
        alphaBackground = findViewById(R.id.alpha_background);
        loadWallpaper();
        //setup our lock screen home
        centerView = ((ViewStub) findViewById(R.id.lock_home)).inflate();
        // Needs centerView, because the battery, unlock icon and shimmer views live inside the
        // inflated home pane.
        initBatteryViews();

        pinCodeView = ((PinCodeView) findViewById(R.id.password_view));
        blackCover = findViewById(R.id.black_cover);

        // A touch on the centre area returns the mode to normal and hides the black cover.
        // Returning false lets the event continue to the other handlers.
        findViewById(R.id.center).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentMode = Mode.normal;
                ViewUtils.setGone(blackCover);
                ConsolePrinter.printBox("touch", "normal");
                return false;
            }
        });
        // The non-centre panes start invisible. animateSwipe makes a pane visible when it slides
        // in.
        ViewUtils.setInvisible(
                topView, pinCodeView,
                leftView, rightView);

        // target view for each position (row) and swipe direction (column)
        touchTargets = new View[][]{
                {pinCodeView, topView, rightView, leftView},
                {centerView, centerView, rightView, leftView},
                {centerView, centerView, rightView, leftView},
                {pinCodeView, topView, centerView, centerView},
                {pinCodeView, topView, centerView, centerView}};
        //setup our handler coordinates and measurements
        homeX = centerView.getX();
        homeY = centerView.getY();

        // The handler calls swipeCallback for recognised swipes. handleTouch also calls its
        // onFling directly for synthetic flings.
        swipeGestureDetector = new SwipeActionHandler(swipeCallback);
        gestureDetector = new GestureDetector(appContext, swipeGestureDetector);
        slideHelper = new LockScreenWeatherPresenter(appContext, centerView);
        notificationViewHolder = new NotificationTipsController(this, centerView);

        adsView = (AdViewBase) centerView.findViewById(R.id.ads_view);
        // Read by the drag code for alpha ratios and for parking guestPreview off screen.
        screenSize = new DeviceInfo().getDisplaySize(appContext);
        // Parks the guest preview one screen width to the right, just off the visible area, until
        // a leftward drag pulls it in.
        guestPreview.animate().translationX(screenSize[0]).setDuration(0).start();
        // For example, a 1080 px wide screen gives 453.6. A 480 px screen gives 201.6, which is
        // raised to the floor of 240.
        minSlideDistance = Math.max((float) (screenSize[0]) * 0.42f, minSlideDistance);
    }

    /**
     * Stops the arrow, removes the hint, clears the reference so the swipe callbacks stop calling
     * this method, and removes the hint tint.
     */
    private void dismissFirstLaunchHint() {
        new ViewUtils().clearAnimation(firstLaunchArrow);
        ViewUtils.setGone(firstLaunchView);
        firstLaunchView = null;
        centerView.setBackgroundColor(0);
    }

    private View blackCover;

    /**
     * A touch on the camera icon switches to camera mode and shows the black cover, and returns
     * false so the touch still reaches the swipe handling. The next up swipe carries that mode
     * into handleMode.
     */
    private void setCamera(Context context) {
        cameraIcon = ((ImageView) findViewById(R.id.camera_icon));
        if (shouldHideCamera(context)) {
            ViewUtils.setGone(cameraIcon);
        } else {
            cameraIcon.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ConsolePrinter.printBox("touch", "camera");
                    currentMode = Mode.camera;
                    ViewUtils.setVisible(blackCover);
                    return false;
                }
            });
        }
    }

    /**
     * Hidden when the app config says so or when CameraSupport reports no camera.
     */
    private boolean shouldHideCamera(Context context) {
        return AppConfig.hideCamera
                || !CameraSupport.hasCamera(context);
    }

    /**
     * initialize the objects, variables and properties pertaining to setting up the
     * panel that shows the users batteryIndicator
     */
    private void initBatteryViews() {
        batteryIndicator = ((ProgressBar) centerView.findViewById(R.id.battery_indicator));
        batteryInfo = ((TextView) centerView.findViewById(R.id.battery_info));
        batteryCharging = ((ImageView) centerView.findViewById(R.id.battery_charging));
        unlockIcon = ((ImageView) centerView.findViewById(R.id.unlock_icon));
        shimmerText = ((ShimmerTextView) centerView.findViewById(R.id.shimmer));
        // Must be looked up before updateBatteryInfo below, because that method colours this view.
        batteryTerminal = findViewById(R.id.unlock_battery_positive_terminal);
        updateBatteryInfo(batteryIndicator, batteryInfo);
        startChargingAnimation();
        startSlideAnimation();
    }

    public void refreshBattery() {
        updateBatteryInfo(batteryIndicator, batteryInfo);
    }

    private View batteryTerminal;


    /**
     * Based on information retrieved by the {@link BatteryUtil}, this will set the
     * progress bar to display the current percentage charged along with the TextView
     *
     * @param progress    - our progress bar we will update
     * @param displayInfo - our TextView we will set the percentage on according to {@link BatteryUtil}
     */
    private void updateBatteryInfo(ProgressBar progress, TextView displayInfo) {
        // Both views are optional. Without them, nothing is updated, including the terminal
        // colour.
        if (progress == null || displayInfo == null)
            return;
        float batteryLevel = BatteryUtil.getBatteryLevel(appContext);
        // The level is truncated, not rounded. For example, 87.6 becomes 87.
        int lvl = (int) batteryLevel;
        // check which level to set
        if (lvl >= 0 && lvl <= 100) {
            // Values outside 0 to 100 leave the bar as it was, but the text below still shows the
            // truncated number.
            progress.setProgress((int) batteryLevel);
        }
        // The terminal turns white only at exactly 100. Every other level uses the theme colour.
        batteryTerminal.setBackgroundColor(lvl == 100 ? Color.WHITE : (getContext().getResources().getColor(R.color.unlock_screen_battery_background_color)));
        //display the number
        String value = String.format("%d%%", (int) batteryLevel);
        if (ConsolePrinter.isNotEmpty(value))
            displayInfo.setText(value);
    }

    public void startShimmer() {
        if (shimmerText != null)
            shimmerText.startShimmer();
    }

    public void stopShimmer() {
        if (shimmerText != null)
            shimmerText.stopShimmer();
    }


    /**
     * Pulse the charging icon while the battery is charging, hide it otherwise
     */
    public void startChargingAnimation() {

        // The charging state is read once per call, so the caller must call again when charging
        // starts or stops.
        if (BatteryUtil.isCharging(appContext)) {
            final float startAlpha = 0.2f;
            //our batteryIndicator icon should be pulsating (charging)
            ObjectAnimator circleButtonPulseAnim =
                    ObjectAnimator.ofFloat(batteryCharging, View.ALPHA, startAlpha, 1.0f, 1.0f);
            circleButtonPulseAnim.setRepeatCount(ObjectAnimator.INFINITE);
            circleButtonPulseAnim.setRepeatMode(ValueAnimator.REVERSE);
            circleButtonPulseAnim.setEvaluator(new FloatEvaluator());
            circleButtonPulseAnim.setDuration(1500);
            circleButtonPulseAnim.start();
            ViewUtils.setVisible(batteryCharging);
        } else {
            //stop batteryIndicator pulsating
            ViewUtils.setGone(batteryCharging);
            new ViewUtils().clearAnimation(batteryCharging);
        }

    }

    /**
     * Built once by startSlideAnimation and reused by showLockScreen, so it must exist before
     * showLockScreen runs.
     */
    private TranslateAnimation slideAnimation;

    private void startSlideAnimation() {
        if (slideAnimation == null) {
            // Moves vertically from 10% of the icon's height below its place to 10% above it. For
            // example, a 100 px icon travels from +10 px to -10 px.
            slideAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.1f,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.1f);
            slideAnimation.setRepeatCount(TranslateAnimation.INFINITE);
            slideAnimation.setRepeatMode(TranslateAnimation.REVERSE);
            slideAnimation.setDuration(1500);
        }
        unlockIcon.startAnimation(slideAnimation);
    }

    /**
     * Loads the wallpaper (or the default one) in the background
     * and applies it on the main thread
     */
    public void loadWallpaper() {
        // Called from initViews after appContext is set, and again from show.
        if (appContext != null) {
            ThreadPools.runOnCachedPool(new Runnable() {
                @Override
                public void run() {
                    // Raises the pool thread's priority so the wallpaper is ready sooner.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                    WallpaperCache wallpaperCache = new WallpaperCache();
                    Bitmap wallpaper = wallpaperCache.loadThumbnail(appContext);
                    // With no cached thumbnail, the bundled drawable resource is decoded instead.
                    // The finally block closes the stream even if decoding throws.
                    if (wallpaper == null) {
                        InputStream stream = appContext.getResources()
                                .openRawResource(R.drawable.wallpaper_myself);
                        try {
                            wallpaper = BitmapFactory.decodeStream(stream);
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    wallpaperDrawable = new BitmapDrawable(appContext.getResources(), wallpaper);

                    // When blur is off, both statics point to the same drawable, so applyWallpaper
                    // shows the same image for every pane.
                    blurredWallpaperDrawable = useBlurredWallpaper ?
                            wallpaperCache.createBlurredDrawable(appContext, wallpaper) :
                            wallpaperDrawable;
                    // Views may only be touched on the main thread, so applying the drawables is
                    // handed to mainHandler.
                    mainHandler.sendEmptyMessage(MESSAGE_LOAD_WALLPAPER);

                }
            });
        }

    }

    /**
     * Message code used between loadWallpaper and mainHandler.
     */
    private static final int MESSAGE_LOAD_WALLPAPER = 0x1b;

    /**
     * Runs on the main looper. Only MESSAGE_LOAD_WALLPAPER does anything, and other codes are
     * ignored.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_LOAD_WALLPAPER:
                    applyWallpaper();
                    break;
                default:
            }
        }
    };


    /**
     * Normal, or camera after the camera icon has been touched.
     */
    public static enum Mode {
        normal, camera
    }

    /**
     * Maps a Position to its pane. bottom is the PIN pad, and any unlisted case falls back to the
     * centre pane.
     */
    private View getViewForPosition(Position position) {
        View target;
        switch (position) {
            case center:
                target = centerView;
                break;
            case top:
                target = topView;
                break;
            case bottom:
                target = pinCodeView;
                break;
            case left:
                target = leftView;
                break;
            case right:
                target = rightView;
                break;
            default:
                target = centerView;

        }
        return target;
    }

    /**
     * Inverse of getViewForPosition. A view that matches no pane counts as the centre.
     */
    private Position getPositionForView(View view) {
        Position target;
        if (view.equals(centerView)) {
            target = Position.center;
        } else if (view.equals(topView)) {
            target = Position.top;
        } else if (view.equals(pinCodeView)) {
            target = Position.bottom;
        } else if (view.equals(leftView)) {
            target = Position.left;
        } else if (view.equals(rightView)) {
            target = Position.right;
        } else {
            target = Position.center;
        }
        return target;
    }

    /**
     * Slides the pane at position out and the touchTargets pane for that position and direction
     * in. isAllowed rejects the direction that points back past a pane's outer edge, and a missing
     * source or target view makes the swipe do nothing. The outgoing animation starts first, and
     * the incoming one begins from its start listener. Both run for 593 ms.
     */
    private void animateSwipe(
            final Position position,
            SwipeDirection swipeDirection) {
        if (!position.isBlocked(swipeDirection)) {
            View currentZone = getViewForPosition(position);
            // The row is the Position index and the column is SwipeDirection.getDegrees. Each row
            // lists, per column, the pane that replaces the current one.
            View nextZone = touchTargets[position.getIndex()][swipeDirection.getDegrees()];
            if (currentZone != null && nextZone != null) {
                switch (swipeDirection) {
                    case up:
                        // Outgoing pane slides past the top edge while the incoming pane rises
                        // from one pane height below to rest at translation 0.
                        topTransition.setAnimation(currentZone, "translationY", currentZone.getY(), -currentZone.getHeight());
                        bottomTransition.setAnimation(nextZone, "translationY", nextZone.getHeight(), 0);
                        // Only an up swipe records the current mode. Other directions leave the
                        // previous value in bottomTransition.
                        bottomTransition.setMode(currentMode);
                        break;
                    case down:
                        topTransition.setAnimation(currentZone, "translationY", currentZone.getY(), currentZone.getHeight());
                        bottomTransition.setAnimation(nextZone, "translationY", -nextZone.getHeight(), 0);
                        break;
                    case left:
                        topTransition.setAnimation(currentZone, "translationX", currentZone.getX(), -currentZone.getWidth());
                        bottomTransition.setAnimation(nextZone, "translationX", nextZone.getWidth(), 0);
                        break;
                    case right:
                        topTransition.setAnimation(currentZone, "translationX", currentZone.getX(), currentZone.getWidth());
                        bottomTransition.setAnimation(nextZone, "translationX", -nextZone.getWidth(), 0);
                        break;
                }
                // The new position is set before the animation starts. The listeners below and
                // handleTouch already treat the incoming pane as current.
                currentPosition = getPositionForView(bottomTransition.view);
                ObjectAnimator start = ObjectAnimator.
                        ofFloat(
                                topTransition.view, topTransition.property, topTransition.startValue, topTransition.endValue)
                        .setDuration(animDuration + 93);
                // These listeners read topTransition and bottomTransition when they fire, not when
                // the swipe began. A swipe started before the previous one ends changes what they
                // act on.
                start.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Removes any view animation still running on the incoming pane before it
                        // is moved.
                        new ViewUtils().clearAnimation(bottomTransition.view);
                        handleMode(appContext, bottomTransition.mode);
                        ObjectAnimator end = ObjectAnimator.
                                ofFloat(
                                        bottomTransition.view, bottomTransition.property, bottomTransition.startValue, bottomTransition.endValue)
                                .setDuration(animDuration + 93);
                        end.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Kept visible on every frame, since resetPositions or the
                                // outgoing end listener may hide it meanwhile.
                                ViewUtils.setVisible(bottomTransition.view);
                            }
                        });

                        end.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The backdrop goes to 0 over the centre and to 0.5 over any other
                                // pane, over the same 593 ms as the pane.
                                alphaBackground.animate().alpha(currentPosition.equals(Position.center) ? 0 : 0.5f).setDuration(animation.getDuration()).start();
                                // Undoes any guest preview and background pan left by a horizontal
                                // drag.
                                guestPreview.animate().translationX(screenSize[0]).setDuration(animation.getDuration()).start();
                                ViewUtils.setGone(guestPreview);

                                baseBackground.animate().translationX(0).translationX(0).setDuration(animation.getDuration()).start();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Reapplies the wallpaper now that currentPosition has settled,
                                // which switches to or from the blurred drawable for the PIN pad.
                                applyWallpaper();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        end.start();
                        ViewUtils.setVisible(topTransition.view, bottomTransition.view);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the outgoing pane unless it is also the current pane, which
                        // happens in rows where a direction maps back to the same pane.
                        if (!getViewForPosition(currentPosition).equals(topTransition.view))
                            ViewUtils.setInvisible(topTransition.view);

                        // Snaps the outgoing pane back to its starting value in 1 ms, so it is in
                        // place the next time it slides in.
                        ObjectAnimator.ofFloat(
                                topTransition.view, topTransition.property, topTransition.endValue, topTransition.startValue)
                                .setDuration(1).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

                start.start();

            }
        }
    }

    /**
     * Describes one side of a swipe transition: the view, the animated property name, its start
     * and end values and, for the incoming side, the mode to act on.
     */
    private class AnimTarget {
        View view;
        String property;
        float startValue;
        float endValue;
        Mode mode;

        public void setAnimation(View view, String property, float from, float to) {

            this.view = view;
            this.property = property;
            startValue = from;
            endValue = to;
        }

        public void setMode(Mode mode) {
            this.mode = mode;
        }
    }

    /**
     * Only camera mode does anything. It hides the PIN pad and reports onEvent with true to
     * screenLockCallback. Normal mode does nothing.
     */
    private void handleMode(Context context, Mode mode) {
        switch (mode) {
            case camera:
                ConsolePrinter.printBox("action", "camera");
                ViewAnimations.hide(pinCodeView);
                if (screenLockCallback != null) {
                    screenLockCallback.onEvent(context, true);
                }
                break;
        }
    }

    /**
     * Uses the blurred drawable only when blur is enabled and the PIN pad is current, and the
     * plain drawable otherwise.
     */
    private void applyWallpaper() {
        Drawable background = useBlurredWallpaper ?
                getViewForPosition(currentPosition).equals(pinCodeView) ?
                        blurredWallpaperDrawable :
                        wallpaperDrawable
                : wallpaperDrawable;
        if (!getViewForPosition(currentPosition).equals(pinCodeView)) {
            // Leaving the PIN pad resets its entered length to 0.
            setPasswordLength(0);
        }
        // Before the first load finishes, both drawables are null and the background is left as it
        // was.
        if (background != null) {
            baseBackground.setBackground(background);
        }

    }

    public void setPasswordLength(int length) {
        pinCodeView.setPasswordLength(length);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event that lands inside a visible ad view triggers an up swipe first. The event is
        // still dispatched normally afterwards.
        if (ViewUtils.isVisible(adsView) && ViewUtils.isTouchInside(adsView, ev)) {
            resetGesture();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Drags the given pane with the finger, fades the backdrop in proportion to the distance and,
     * once the travel is long enough, sends a synthetic fling. ACTION_UP returns the pane to home.
     */
    private void handleTouch(final MotionEvent event, final View view, final boolean isCenter) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeping this offset lets the pane follow the finger from the point where it was
                // grabbed, instead of jumping its corner under the finger.
                downOffsetX = view.getX() - event.getRawX();
                downOffsetY = view.getY() - event.getRawY();
                // Raw (screen) coordinates, as ACTION_MOVE subtracts them from getRawX/getRawY.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragDirection = 0;
                flingStartX = event.getX();
                flingStartY = event.getY();
                flingSent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = event.getRawX() - downRawX;
                final float dy = event.getRawY() - downRawY;
                if (dragDirection == 0) {
                    // The axis is fixed on the first move, with ties going to horizontal. For
                    // example, dx -30 and dy 10 lock the drag as horizontal.
                    dragDirection = (Math.abs(dx) >= Math.abs(dy)) ? 1 : 2;
                    // canSwipeRight is always false, so any rightward start is rejected. A
                    // leftward start is rejected only on the PIN pad. Vertical is never rejected
                    // while canSwipeUp and canSwipeDown return true.
                    if (dragDirection == 1 && !canSwipeLeft() && dx < 0
                            || dragDirection == 1 && !canSwipeRight() && dx > 0
                            || dragDirection == 2 && !canSwipeUp() && !canSwipeDown())
                    {
                        // The direction stays 0, so the next move decides again. The break also
                        // skips the fling check for this event.
                        dragDirection = 0;
                        break;
                    }
                }

                if (dragDirection == 1) {
                    view.animate().
                            x(event.getRawX()
                                    + downOffsetX)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, on a 1080 px wide screen, dx -540 gives 0.25
                                    // over the centre. Over another pane it gives (1 - 0.5) * 0.5,
                                    // also 0.25, but it starts at 0.5 when dx is 0.
                                    float alpha = (isCenter ? Math.abs(dx) / screenSize[0] : 1f - Math.abs(dx) / screenSize[0]) * 0.5f;
                                    alphaBackground.setAlpha(alpha);
                                }
                            })
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.setVisible(guestPreview);
                                    ConsolePrinter.printObjects(TAG, "raw x + dx =", event.getRawX() + downOffsetX);
                                    // The preview and background pan only once the pane's left
                                    // edge is off screen and no hint text is set. For example,
                                    // with a width of 1080 and a pane x of -300, the preview sits
                                    // at 780 and the background at -300.
                                    if (event.getRawX() + downOffsetX < 0 && TextUtils.isEmpty(hintText)) {
                                        guestPreview.animate().translationX(screenSize[0] + event.getRawX() + downOffsetX).setDuration(0).start();
                                        baseBackground.animate().translationX(event.getRawX() + downOffsetX).setDuration(0).start();
                                    }
                                }
                            })
                            .setDuration(0)
                            .start();
                } else if (dragDirection == 2) {
                    // A vertical drag on the PIN pad is frozen while a fingerprint scan runs.
                    if (isBottomPosition() && pinCodeView.isFingerprintScanning()) {
                        //fingerprint is scanning, ignore movement
                    } else {
                        // On the PIN pad, a target y of 20 or less snaps to 0, so the pad can only
                        // be pulled downward. For example, 15 becomes 0 and 120 stays 120. Other
                        // panes follow the finger freely.
                        view.animate()
                                .y(isBottomPosition() ? (event.getRawY() + downOffsetY > 20 ?
                                        +event.getRawY() + downOffsetY : 0) :
                                        event.getRawY() + downOffsetY)

                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same fade as the horizontal case, measured against the
                                        // screen height instead of the width.
                                        float alpha = (isCenter ? Math.abs(dy) / screenSize[1] : 1f - Math.abs(dy) / screenSize[1]) * (0.5f);
                                        alphaBackground.setAlpha(alpha);

                                    }
                                })
                                .setDuration(0)
                                .start();
                    }
                }
                // A synthetic fling is sent once the horizontal travel since ACTION_DOWN exceeds
                // both the vertical travel and minSlideDistance. The fake events carry only x, and
                // both velocities are 0. It is sent at most once per gesture.
                if (!flingSent && Math.abs(event.getX() - flingStartX) >
                        Math.max(Math.abs(event.getY() - flingStartY), minSlideDistance)) {
                    flingSent = true;
                    swipeGestureDetector.onFling(
                            MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, flingStartX, 0, 0),
                            MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, event.getX(), 0, 0), 0, 0);

                    // After a fling, the preview goes back off screen at once and the background
                    // pan is undone.
                    guestPreview.animate().translationX(screenSize[0]).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.setGone(guestPreview);
                        }
                    }).setDuration(0).start();
                    baseBackground.animate().translationX(0).translationX(0).setDuration(0).start();

                }
                break;

            case MotionEvent.ACTION_UP:
                // A drag that never locked an axis leaves the pane untouched on release.
                if (dragDirection != 0) {
                    // Returns the dragged pane to the centre pane's home coordinates over 500 ms,
                    // whichever pane was dragged.
                    view.animate().x(homeX).y(homeY)
                            .setDuration(animDuration).withStartAction(new Runnable() {
                        @Override
                        public void run() {
                            // Backdrop, preview and background all return to the state for
                            // currentPosition over the same 500 ms.
                            alphaBackground.animate().alpha(currentPosition.equals(Position.center) ? 0 : 0.5f).setDuration(animDuration).start();
                            guestPreview.animate().translationX(screenSize[0])
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            ViewUtils.setGone(guestPreview);
                                        }
                                    }).setDuration(animDuration).start();
                            baseBackground.animate().translationX(0).translationX(0).setDuration(animDuration).start();
                        }
                    }).start();
                    dragDirection = 0;
                }
                break;
        }
    }

    public AdViewBase getAdViewBase() {
        return adsView;
    }

    public NotificationTipsController getNotificationViewHolder() {
        return notificationViewHolder;
    }

    /**
     * Starts the weather presenter, if there is one. hide and onPause stop it.
     */
    public void start() {
        if (slideHelper != null) {
            slideHelper.start();
        }
    }

    public void stop() {
        if (slideHelper != null) {
            slideHelper.stop();
        }
    }

    /**
     * Used only by handleTouch's axis gate. animateSwipe checks Position.isBlocked instead.
     */
    public boolean canSwipeLeft() {
        return !isBottomPosition();
    }

    /**
     * Always false, so handleTouch never begins a rightward drag.
     */
    public boolean canSwipeRight() {
        return false;
    }

    public boolean canSwipeUp() {
        return true;
    }

    public boolean canSwipeDown() {
        return true;
    }

    /**
     * The lock comes up: the clock, battery and wallpaper, the weather line and the tip.
     */
    public void show() {
        // The current space may have changed since the last show, and its wallpaper with it.
        loadWallpaper();
        // loadWallpaper runs in the background, so showLockScreen first applies the previous
        // drawables and mainHandler swaps in the new ones when ready.
        showLockScreen();
        start();
        // Refreshes the notification tip, passing false.
        notificationViewHolder.updateNotification(false);
    }

    /**
     * The lock goes away: timers and animations stop, and it is back at the centre for next time.
     */
    public void hide() {
        // Stops the weather presenter and the shimmer, then returns to the centre pane so the next
        // show starts there.
        stop();
        stopShimmer();
        resetPositions();
    }

    /**
     * The screen went off: the shimmer stops until the lock is shown again.
     */
    public void pause() {
        // Stops only the shimmer. The weather presenter keeps running.
        stopShimmer();
    }

    /**
     * Unlike pause, this stops the weather presenter but leaves the shimmer running.
     */
    public void onPause() {
        stop();
    }

    public void onFirstLaunch() {
        showFirstLaunchHint();
    }

    /**
     * Three fingerprint failures: the reader is locked out for 30 s (the PIN still works), which
     * is told the way the controller tells its other waits.
     */
    public void onFingerprintLockout() {
        // The prefix string is a format pattern that receives 30 in the current locale. The suffix
        // string is appended unformatted.
        Toast.makeText(getContext(), String.format(getResources().getConfiguration().locale,
                getResources().getString(R.string.pin_code_retry_after_prefix), 30)
                + getResources().getString(R.string.pin_code_retry_after_suffix), Toast.LENGTH_LONG).show();
    }

    public void setFingerprintHelper(FingerprintController fingerprintHelper) {
        notificationViewHolder.setFingerprintHelper(fingerprintHelper);
    }

    public void resetPinCode() {
        pinCodeView.reset();
    }

    /**
     * The index selects the touchTargets row for each pane.
     */
    enum Position {
        center(0),
        top(1),
        bottom(2),
        left(3),
        right(4);

        private int index;

        Position(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Inverse of isAllowed. animateSwipe skips any swipe this returns true for.
         */
        public boolean isBlocked(SwipeDirection direction) {
            return !isAllowed(direction);
        }

        /**
         * The centre accepts every direction. Each other pane rejects exactly one direction: top
         * rejects down, bottom rejects up, left rejects right and right rejects left.
         */
        public boolean isAllowed(SwipeDirection direction) {
            boolean allowed = true;
            switch (this) {
                case center:
                    break;
                case top:
                    if (direction == SwipeDirection.down) {
                        allowed = false;
                    }
                    break;
                case bottom:
                    if (direction == SwipeDirection.up) {
                        allowed = false;
                    }
                    break;
                case left:
                    if (direction == SwipeDirection.right) {
                        allowed = false;
                    }
                    break;
                case right:
                    if (direction == SwipeDirection.left) {
                        allowed = false;
                    }
                    break;
                default:
                    allowed = false;
                    break;
            }
            return allowed;
        }
    }


}
