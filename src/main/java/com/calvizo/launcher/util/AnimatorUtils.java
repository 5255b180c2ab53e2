/*
 * Builds animators that enter a shared weak registry while they run, so that one call can stop
 * every tracked animation. Each factory attaches the same static listener: start adds the animator
 * to the map, and end or cancel removes it. cancelAll walks a snapshot of that map. The
 * ObjectAnimator factories also construct a ViewAnimatorBinder from the animator and a view.
 * Animators are held only weakly, so one that is no longer referenced elsewhere can drop out of
 * the registry.
 */
package com.calvizo.launcher.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import com.calvizo.launcher.ui.animation.ViewAnimatorBinder;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class AnimatorUtils
{
    /**
     * Used as a weak set: keys are animators and values are always null. It is static and
     * unsynchronized, so every caller shares it.
     */
    static WeakHashMap<Animator, Object> activeAnimators = new WeakHashMap<Animator, Object>();
    /**
     * One listener instance is shared by every animator built here and carries no per-animator
     * state.
     */
    static Animator.AnimatorListener cleanupListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationEnd(Animator animation) 
        {
            activeAnimators.remove(animation);
        }
        
        @Override
        public void onAnimationCancel(Animator animation) 
        {
            activeAnimators.remove(animation);
        }
        
        @Override
        public void onAnimationRepeat(Animator animation) 
        {
            
        }
        
        @Override
        public void onAnimationStart(Animator animation) 
        {
            
            // Registration happens at start, not at creation, so an animator that was built but
            // never started is not cancelled by cancelAll.
            activeAnimators.put(animation, null);
        }
    };

    public static void attachListener(Animator animator)
    {
        animator.addListener(cleanupListener);
    }

    public static void cancelAll()
    {
        // The keys are copied first because cancel() fires onAnimationCancel, which removes
        // entries from the map while this loop runs. Iterating the live key set instead would risk
        // a ConcurrentModificationException.
        Set<Animator> animators = new HashSet<Animator>(activeAnimators.keySet());
        for (Animator animator : animators)
        {
            if (animator.isRunning())
            {
                animator.cancel();
            }

            // Removes the entry even for animators that were not running, which the listener would
            // not have removed on its own.
            activeAnimators.remove(animator);
        }
    }

    public static AnimatorSet createAnimatorSet()
    {
        AnimatorSet set = new AnimatorSet();
        attachListener(set);
        return set;
    }

    public static ValueAnimator createValueAnimator(View view, float... values)
    {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(values);
        attachListener(animator);
        return animator;
    }

    public static ObjectAnimator createObjectAnimator(View view, String propertyName, float... values)
    {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(view);
        animator.setPropertyName(propertyName);
        animator.setFloatValues(values);
        attachListener(animator);

        new ViewAnimatorBinder(animator, view);

        return animator;
    }

    public static ObjectAnimator createObjectAnimator(View view, PropertyValuesHolder... values)
    {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(view);
        animator.setValues(values);
        attachListener(animator);

        new ViewAnimatorBinder(animator, view);

        return animator;
    }

    /**
     * The animated properties belong to target, while view is passed only to the binder, so the
     * two may be different objects.
     */
    public static ObjectAnimator createObjectAnimator(Object target, View view, PropertyValuesHolder... values)
    {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(target);
        animator.setValues(values);
        attachListener(animator);

        new ViewAnimatorBinder(animator, view);

        return animator;
    }
}
