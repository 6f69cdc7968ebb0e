/*
 * Static helpers that snap a view to a starting translation or scale and then animate it to a
 * target through the view's ViewPropertyAnimator. Each uses a DecelerateInterpolator or an
 * AccelerateInterpolator built from factor. The duration goes straight to setDuration, in
 * milliseconds.
 */
package com.mindorks.placeholderview;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public final class ViewAnimations {

    /**
     * Sets translationX to initialValue at once, then animates to finalValue; CardAnimator passes
     * the view's previous translation as finalValue so it slides back into place.
     */
    protected static <V extends View> void translateXDecelerating(V view, float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationX(initialValue);
        // A factor of 1 gives the standard ease-out curve; larger values make the slowdown sharper
        // near the end.
        view.animate().translationX(finalValue).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
    }

    /**
     * Same as translateXDecelerating, but accelerating.
     */
    protected static<V extends View> void translateXAccelerating(V view, float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationX(initialValue);
        // With AccelerateInterpolator, factor 1 is a parabola that starts slowly; larger values
        // delay the speed-up further.
        view.animate().translationX(finalValue).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
    }

    /**
     * The translateY pair mirrors the translateX pair on the vertical axis.
     */
    protected static <V extends View> void translateYDecelerating(V view,float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationY(initialValue);
        view.animate().translationY(finalValue).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
    }


    protected static <V extends View> void translateYAccelerating(V view,float initialValue, float finalValue, float factor, int duration) {
        view.setTranslationY(initialValue);
        view.animate().translationY(finalValue).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
    }


    /**
     * The scale pair always ends at 1 on both axes, starting from the same scale for X and Y.
     */
    protected static <V extends View> void scaleDecelerating(V view, float initialScale, float factor, int duration) {
        // Both axes are set before animate() so the animation begins from a uniform scale; for
        // example, 0.5 grows to full size.
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
        view.animate().scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
    }

    protected static <V extends View> void scaleAccelerating(V view, float initialScale, float factor, int duration) {
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
        view.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
    }

}
