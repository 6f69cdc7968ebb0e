package com.mindorks.placeholderview;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Each helper jumps the view to a start value, then animates it to the target through its property
 * animator.
 */
public final class a_2 {

    /**
     * Horizontal translation with easing that decelerates. Duration is in milliseconds and factor
     * shapes the curve.
     */
    protected static <V extends View> void a(V view, float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationX(initialValue);
        view.animate().translationX(finalValue).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
    }

    /**
     * Same as a, but accelerating.
     */
    protected static<V extends View> void b(V view, float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationX(initialValue);
        view.animate().translationX(finalValue).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
    }

    /**
     * c and d mirror a and b on the vertical axis.
     */
    protected static <V extends View> void c(V view,float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationY(initialValue);
        view.animate().translationY(finalValue).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
    }


    protected static <V extends View> void d(V view,float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationY(initialValue);
        view.animate().translationY(finalValue).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
    }


    /**
     * Scale overloads always end at 1 on both axes, starting from the same scale for X and Y.
     */
    protected static <V extends View> void a(V view, float initialScale, float factor, int duration) {
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
        view.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
    }

    protected static <V extends View> void b(V view, float initialScale, float factor, int duration) {
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
        view.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
    }

}
