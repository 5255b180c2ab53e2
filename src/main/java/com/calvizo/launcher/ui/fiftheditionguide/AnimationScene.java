/*
 * Runs a guided intro animation as a chain of main-thread Handler messages keyed by integer codes.
 * After the first measure pass, message 3 sizes and fills the four phones. A start button tap (0)
 * slides the phones into one, which then zooms to fill the center (714), swaps the description (6)
 * and plays a pin code scene (1); its completion, or the skip button, leads to the final scene
 * (4), whose button fires the closing zoom-out (5). A background wait (7) on a one-shot latch,
 * released by letGo(), re-enters the handler (9) to reveal the skip button. letGo() and the final
 * scene each set a flag the other checks, so the closing button becomes clickable once both have
 * happened, in either order.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.util.ViewAnimations;
import com.calvizo.launcher.util.ViewUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnimationScene extends FrameLayout {
    private final static String TAG = AnimationScene.class.getSimpleName();
    protected Context context;

    protected LinearLayout sceneArea;
    protected RelativeLayout centerParent;
    protected TextView descriptionText;
    protected TextView buttonText;

    protected PhoneViewWithText guestPhone;
    protected PhoneViewWithText colleaguePhone;
    protected PhoneViewWithList myselfPhone;
    protected PhoneViewWithText loverPhone;
    protected PhoneViewForFinalScene finalPhone;

    /**
     * Half-gap offsets computed when the first slide ends; the guest phone's move reads them from
     * here in a later runnable.
     */
    protected int phoneOffsetX, phoneOffsetY;

    /**
     * fadeDuration is used by the handler's fades, slideDuration by every phone slide and the zoom
     * in 714, scaleDuration by the closing zoom-out in 5, and delayDuration as the wait before
     * message 6; all in milliseconds.
     */
    protected final long fadeDuration = 500;
    protected final long slideDuration = 500;
    protected final long scaleDuration = 600;
    protected final long delayDuration = 1000;

    /**
     * In sp; applied when the start button begins to fade out.
     */
    final float descriptionTextSize = 22.5f;
    /**
     * Fraction of the center area's height that each small phone is sized to; see resizePhones.
     */
    protected final float phoneScaleRatio = .435F;

    protected LinearLayout completeParent;
    protected TextView skipButton;
    protected TextView lastLineText;

    /**
     * Set by letGo() and read when the final scene's button is set up and after it fades in, so
     * the button is enabled whichever of the two happens later.
     */
    protected AtomicBoolean letGoReady = new AtomicBoolean(false);

    /**
     * One-shot gate: the pooled task started by message 7 blocks on it until letGo() counts it
     * down.
     */
    protected CountDownLatch letGoLatch;

    /**
     * Index into PhoneView's arrays whose phone gets a 15sp content size; entry 2 is the colleague
     * phone.
     */
    protected int largeTextIndex = 2;

    /**
     * Set by the skip button; checked when the 714 zoom ends so the description swap is not queued
     * after skipping.
     */
    protected boolean skipped = false;

    /**
     * Starts as SceneCallback.NONE rather than null, so message 5 can call it even if
     * setSceneClickCallback was never called.
     */
    protected SceneCallback sceneCallback = SceneCallback.NONE;
    /**
     * Lets letGo() run its body only once, so the latch and the log fire a single time.
     */
    protected boolean letGoPressed = false;
    /**
     * Set when message 4 runs; stops message 9 from showing the skip button afterwards and tells
     * letGo() it may enable the button directly.
     */
    protected boolean finalSceneShown = false;

    public AnimationScene(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // Inflated into this view before initViews, which finds every child by id.
        inflate(context, R.layout.first_animation_scene, this);
        initViews();
    }

    public AnimationScene(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationScene(final Context context) {
        this(context, null);
    }

    private void initViews() {
        sceneArea = (LinearLayout) findViewById(R.id.scene_area);
        centerParent = (RelativeLayout) findViewById(R.id.center_parent);

        descriptionText = (TextView) findViewById(R.id.text_description);
        buttonText = (TextView) findViewById(R.id.text_button);
        lastLineText = (TextView) findViewById(R.id.text_last_line);

        guestPhone = (PhoneViewWithText) findViewById(R.id.phone_guest);
        colleaguePhone = (PhoneViewWithText) findViewById(R.id.phone_colleague);
        myselfPhone = (PhoneViewWithList) findViewById(R.id.phone_myself);
        loverPhone = (PhoneViewWithText) findViewById(R.id.phone_lover);
        finalPhone = (PhoneViewForFinalScene) findViewById(R.id.phone_final);

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.getInstance(context);
                CrashReporter.logDebugInfo("guide_start_btn_click");

                // Normal route
                sceneHandler.sendEmptyMessage(0);
            }
        });

        FontManager.with(getContext());
        FontManager.selectFont(1);
        FontManager.applyFont(descriptionText);

        completeParent = (LinearLayout) findViewById(R.id.complete_parent);

        skipButton = (TextView) findViewById(R.id.skip_button);

        // Created before message 7 is queued, because the task that message starts reads this
        // latch.
        letGoLatch = new CountDownLatch(1);

        // Queued, not run now: the handler starts the background wait once the main thread is
        // free.
        sceneHandler.sendEmptyMessage(7);

        // Skip jumps straight to the final scene: phones and start button are hidden, the pin code
        // scene is shown finished, pending handler messages are dropped and message 4 is queued.
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = true;

                ViewUtils.hideViews(guestPhone, colleaguePhone, myselfPhone, loverPhone, buttonText);
                ViewUtils.showView(finalPhone);

                ViewAnimations.fadeIn(finalPhone.pinCodeScene);
                finalPhone.pinCodeScene.finishAnimation();

                // Clears every pending message of this handler, such as a delayed 6 or 714;
                // runnables posted with myselfPhone.postDelayed and running view animations are
                // not cleared, and the skipped flag is checked separately when the 714 zoom ends.
                sceneHandler.removeCallbacksAndMessages(null);
                sceneHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Builds the closing line from four strings, making the second and fourth clickable. Each span
     * starts at the builder length minus the just-appended text's length, so it covers exactly
     * that piece; e.g. with text1 of 10 chars and text2 of 16, the terms span covers 10 to 26.
     */
    private void setupLinks(final TextView lastLineText, final SceneCallback callback) {
        String text1 = getResources().getString(R.string.guide_view_5_ahead);
        String text2 = getResources().getString(R.string.guide_view_5_term_of_service);
        String text3 = getResources().getString(R.string.guide_view_5_and);
        String text4 = getResources().getString(R.string.guide_view_5_privacy);

        SpannableStringBuilder sp = new SpannableStringBuilder(text1);
        sp.append(text2);

        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.onTermsClick();
            }
        }, sp.length() - text2.length(), sp.length(), 0);

        sp.append(text3);
        sp.append(text4);

        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                callback.onPrivacyClick();
            }
        }, sp.length() - text4.length(), sp.length(), 0);

        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it their
        // onClick would not fire.
        lastLineText.setMovementMethod(LinkMovementMethod.getInstance());
        lastLineText.setText(sp, TextView.BufferType.SPANNABLE);
    }

    /**
     * Guards onMeasure so the phones are bound only once, after the first measure pass.
     */
    protected boolean measured = false;

    /**
     * Also rebuilds the closing line's links around the new callback, so it has to be called
     * before the user reaches the final scene for the links to work.
     */
    public void setSceneClickCallback(SceneCallback callback) {
        sceneCallback = callback;

        setupLinks(lastLineText, sceneCallback);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // onMeasure runs many times; only the first queues message 3. Queuing instead of binding
        // here lets the measure pass finish, so centerParent has a measured height when 3 runs.
        if (!measured) {
            measured = true;
            sceneHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Bound to the main looper, so every case touches views on the UI thread, including message 9
     * sent from the pooled task.
     */
    Handler sceneHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            ConsolePrinter.printObjects(TAG, "receiving message in Animation scene", msg.what);

            switch (msg.what) {
                case 0:
                    // Message 0: fade the start button out; the scene work starts in
                    // onAnimationStart, together with the fade rather than after it.
                    ViewAnimations.fadeOut(buttonText, fadeDuration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            // Disabled at once so a second tap cannot queue message 0 again during
                            // the fade.
                            buttonText.setClickable(false);

                            // Show description text
                            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionTextSize);

                            ViewUtils.alignViews(buttonText, descriptionText);

                            ViewAnimations.fadeIn(descriptionText);

                            animatePhoneSequence();
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }
                    });
                    break;
                case 1:
                    // Message 1: place the final phone over the myself phone, fade the pin code
                    // scene in, then start it; its completion queues message 4, the same final
                    // scene that skip reaches.
                    ViewUtils.alignViews(myselfPhone, finalPhone);

                    ViewAnimations.fadeIn(finalPhone.pinCodeScene, fadeDuration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            finalPhone.pinCodeScene.setCompleteCallback(new CompleteCallback() {
                                @Override
                                public void onComplete() {
                                    sendEmptyMessage(4);
                                }
                            });

                            finalPhone.pinCodeScene.start();
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }
                    });
                    break;
                case 3:
                    // Message 3: the center area's measured height sizes all phones; indices
                    // follow PhoneView's array order, myself 0, lover 1, colleague 2, guest 3.
                    int width_height = centerParent.getMeasuredHeight();
                    bindPhone(guestPhone, 3, width_height);
                    bindPhone(colleaguePhone, 2, width_height);
                    bindPhone(loverPhone, 1, width_height);
                    bindPhone(myselfPhone, 0, width_height);

                    break;

                case 4:
                    // Message 4, the final scene, reached from pin code completion or skip. The
                    // flag is set first so a later letGo() or message 9 sees it.
                    finalSceneShown = true;

                    ViewUtils.hideViews(skipButton);

                    ViewAnimations.fadeOut(descriptionText, fadeDuration, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation animation) {
                            buttonText.setText(getResources().getString(R.string.guide_view_5_let_go_button));

                            buttonText.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    sendEmptyMessage(5);
                                }
                            });
                            // Clickable only if letGo() already ran. Otherwise letGo() enables it
                            // later. Set after the listener, which would make it clickable.
                            buttonText.setClickable(letGoReady.get());
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            ViewUtils.hideViews(descriptionText);

                            ViewUtils.showView(buttonText);

                            buttonText.setBackgroundResource(R.drawable.first_anim_ok_btn_style);
                            buttonText.invalidate();

                            ViewAnimations.fadeIn(buttonText, fadeDuration, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    // Re-checked after the fade in case letGo() ran during it; if
                                    // it has not run yet, letGo() enables the button later because
                                    // finalSceneShown is already true.
                                    if (letGoReady.get()) {
                                        buttonText.setClickable(true);
                                    }

                                    ViewAnimations.fadeIn(lastLineText);
                                    ViewUtils.showView(lastLineText);
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animation) {
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }
                    });

                    break;

                // Message 5: the closing zoom-out; completeParent fades to 0 while scaling to
                // twice its size over scaleDuration, wrapped by the callback's start and end
                // hooks.
                case 5: {
                    CrashReporter.getInstance(context);
                    CrashReporter.logDebugInfo("guide_lets_go_btn_click");

                    completeParent.animate().alpha(0).scaleX(2).scaleY(2)
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    sceneCallback.onLetGoStart();
                                }
                            })
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    sceneCallback.onLetGoEnd();
                                }
                            })
                            .setDuration(scaleDuration).start();
                }
                break;

                case 6:
                    // Message 6: message 1 is queued to run after this case, while the description
                    // text is swapped right away.
                    sceneHandler.sendEmptyMessage(1);

                    ViewAnimations.fadeOut(descriptionText);
                    descriptionText.setText(context.getResources().getString(R.string.guide_view_5_text_below_phone_second));
                    ViewAnimations.fadeIn(descriptionText);
                    break;

                case 7:
                    // Message 7: the wait runs on a pool thread so the main thread is not blocked;
                    // when letGo() releases the latch, message 9 is sent back to this handler.
                    ThreadPools.runOnCachedPool(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (letGoLatch.getCount() > 0) {
                                    letGoLatch.await();
                                }

                                sendEmptyMessage(9);

                            } catch (Exception e) {
                                ConsolePrinter.printObjects(TAG, e);
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

                case 9:
                    // Message 9: skip is offered only while the final scene has not begun; message
                    // 4 hides it otherwise.
                    if (!finalSceneShown) {
                        ViewUtils.showView(skipButton);
                        skipButton.setEnabled(true);
                        skipButton.setTextColor(Color.WHITE);
                    }
                    break;

                case 714: {
                    // Message 714: zoom the myself phone by the smaller of two ratios so it fits
                    // the center area on both axes; e.g. an 800x1200 area and a 300x500 phone give
                    // 2.67 and 2.4, so it scales by 2.4. getWidth and getHeight return the
                    // unscaled laid-out size.
                    float widthRatio = (float) centerParent.getWidth() / myselfPhone.getWidth();
                    float heightRatio = (float) centerParent.getHeight() / myselfPhone.getHeight();
                    float ratio = Math.min(widthRatio, heightRatio);
                    myselfPhone.animate().scaleX(ratio).scaleY(ratio)
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    myselfPhone.getListContentParent().setBackgroundColor(Color.WHITE);
                                }
                            })
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // After skip, no description swap is queued.
                                    if (!skipped)
                                        sceneHandler.sendEmptyMessageDelayed(6, delayDuration);
                                }
                            }).setDuration(slideDuration).start();
                }
                break;

                default:
                    break;
            }
        }

        // Slides the other phones into the myself phone one at a time: lover, then colleague, then
        // guest. Each step starts from the previous step's end action, hides the merged phone,
        // adds one list item via showItems and waits getAnimationDuration before the next; the
        // last step queues message 714.
        private void animatePhoneSequence() {
            // Half the free width of the scene area, e.g. (1080 - 300) >> 1 = 390; the myself
            // phone moves right by it while the lover phone moves left by the same amount.
            final int delta = (sceneArea.getWidth() - myselfPhone.getWidth()) >> 1;

            myselfPhone.animate().translationX(delta).withStartAction(new Runnable() {
                @Override
                public void run() {
                    loverPhone.animate().translationX(-delta).setDuration(slideDuration).start();
                }
            }).withEndAction(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.hideViews(loverPhone);
                    myselfPhone.showItems(1);

                    // Positions come from layout, not translation, so the slide already done does
                    // not change them. offsetX is half of colleague's right minus myself's right,
                    // offsetY half of myself's top minus colleague's top; e.g. rights of 700 and
                    // 400 give 150.
                    final int offsetX = (colleaguePhone.getRight() - myselfPhone.getLeft() - myselfPhone.getWidth()) >> 1;
                    final int offsetY = (myselfPhone.getBottom() - colleaguePhone.getTop() - myselfPhone.getHeight()) >> 1;

                    phoneOffsetX = offsetX;
                    phoneOffsetY = offsetY;

                    myselfPhone.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Myself moves up by offsetY while colleague moves left by offsetX and
                            // down by offsetY, so the two travel toward each other.
                            myselfPhone.animate().translationY(-offsetY).withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    colleaguePhone.animate().translationX(-offsetX).translationY(offsetY).setDuration(slideDuration).start();
                                }
                            }).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtils.hideViews(colleaguePhone);
                                    myselfPhone.showItems(2);

                                    myselfPhone.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Guest moves by the stored offsets, with the opposite
                                            // horizontal sign to the colleague move.
                                            guestPhone.animate().translationX(phoneOffsetX).translationY(phoneOffsetY).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ViewUtils.hideViews(guestPhone);
                                                    myselfPhone.showItems(3);

                                                    sceneHandler.sendEmptyMessageDelayed(714, myselfPhone.getAnimationDuration());
                                                }
                                            }).setDuration(slideDuration).start();
                                        }
                                    }, myselfPhone.getAnimationDuration());
                                }
                            }).setDuration(slideDuration).start();
                        }
                    }, myselfPhone.getAnimationDuration());
                }
            }).setDuration(slideDuration).start();
        }
    };

    /**
     * Sizes one phone, then sets its text and color from PhoneView's arrays at phoneIndex, which
     * must be 0 to 3. The bound on P also admits the myself phone, since PhoneViewWithList must
     * extend PhoneViewWithText for that call to compile.
     */
    private <P extends PhoneViewWithText> void bindPhone(final P phoneForAnim, final int phoneIndex, final int minimumDimension) {
        resizePhones(minimumDimension, phoneForAnim);

        phoneForAnim.setContent(PhoneView.phoneTextIds[phoneIndex]);
        phoneForAnim.setBgColor(PhoneView.phoneColorIds[phoneIndex]);
        if (phoneIndex == largeTextIndex) {
            phoneForAnim.setContentSizeUnitSp(15);
        }
    }

    private <P extends PhoneView> void resizePhones(final int minimumDimension, final P... phones) {
        // Factor that makes the phone height minimumDimension times 0.435 whatever
        // small_phone_height is; e.g. a 1000px center area gives a height of about 435px, and the
        // width is small_phone_width times the same factor, cut to int.
        float ratio = minimumDimension * phoneScaleRatio / getResources().getDimensionPixelOffset(R.dimen.small_phone_height);
        FrameLayout.LayoutParams fp;
        for (P phone : phones) {
            fp = new FrameLayout.LayoutParams((int) (getResources().getDimensionPixelOffset(R.dimen.small_phone_width) * ratio),
                    (int) (getResources().getDimensionPixelOffset(R.dimen.small_phone_height) * ratio));
            // The new size goes on frameParent, the inner frame, not on the phone view itself.
            phone.frameParent.setLayoutParams(fp);
        }
    }

    /**
     * Releases the final step and may be called before or after the final scene appears. It sets
     * the ready flag, enables the closing button at once if message 4 has already run, and counts
     * the latch down so the pooled wait from message 7 can send message 9.
     */
    public void letGo() {
        if (!letGoPressed) {
            letGoPressed = true;
            letGoReady.set(true);
            if (finalSceneShown) {
                buttonText.setClickable(true);
            }
            letGoLatch.countDown();

            CrashReporter.getInstance(context);
            CrashReporter.logDebugInfo("report_init_letgo_button_success");
        }
    }
}
