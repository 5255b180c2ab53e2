package com.calvizo.launcher.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Visibility, listener and animation helpers over groups of views; null views are skipped.
 */
public final class ViewUtils {

    public ViewUtils() {
    }

    private static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void show(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hide(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void showView(View view) {
        setVisibility(View.VISIBLE, view);
    }

    public static void hideView(View view) {
        setVisibility(View.GONE, view);
    }

    public static void showViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void hideViews(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void hideViewArray(View[] views) {
        setVisibility(View.GONE, views);
    }

    public static void setVisible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void setInvisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void setGone(View... views) {
        setVisibility(View.GONE, views);
    }

    /**
     * Views start hidden until refreshViews shows them.
     */
    public static void initViews(View[] views) {
        setVisibility(View.GONE, views);
    }

    public static void refreshViews(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    /**
     * Shows each hidden view and hides each shown one.
     */
    public static void toggleVisibility(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Whether the event's screen point lies inside the view's area on screen.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static void setText(CharSequence text, TextView[] views) {
        for (TextView view : views) {
            if (view != null) {
                view.setText(text);
            }
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setClickListeners(View.OnClickListener listener, View... views) {
        setOnClickListener(listener, views);
    }

    public static void startAnimation(Animation animation, View... views) {
        for (View view : views) {
            if (view != null) {
                view.startAnimation(animation);
            }
        }
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static void clearAnimations(View... views) {
        for (View view : views) {
            clearAnimation(view);
        }
    }

    /**
     * Puts the views back where they were laid out: no animation, no translation, no scroll.
     */
    public static void resetViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.clearAnimation();
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.scrollTo(0, 0);
            }
        }
    }

    /**
     * All views below the given one, depth first.
     */
    public static List<View> collectChildViews(View view) {
        List<View> views = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                views.add(child);
                views.addAll(collectChildViews(child));
            }
        }
        return views;
    }

    /**
     * Puts the second view at the place of the first.
     */
    public static void alignViews(View anchor, View view) {
        if (anchor != null && view != null) {
            view.setX(anchor.getX());
            view.setY(anchor.getY());
        }
    }

    /**
     * Lets the views fill the width of their cell.
     */
    public static void adjustViews(View... views) {
        for (View view : views) {
            if (view != null && view.getLayoutParams() != null) {
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public static void applyAlpha(int alpha, Paint paint) {
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
    }

    /**
     * A button that shows an image shows it in place of its text.
     */
    public static void linkTextAndImage(TextView text, ImageView image) {
        setVisibility(View.GONE, text);
        setVisibility(View.VISIBLE, image);
    }

    public static void applyImageDefaults(ImageView image) {
        if (image != null) {
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }
}
