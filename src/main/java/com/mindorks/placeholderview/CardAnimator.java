/*
 * Plays an entry animation on a card view, chosen by the a_2 annotation on the resolver object's
 * class. animate reads the annotation once and uses a() to pick one of 22 kinds. It passes b() as
 * the duration and c() as the interpolator factor, either to the ViewAnimations helpers or to the
 * view's own animator. Each kind first jumps the view to a start offset, scale or alpha, then
 * animates toward the view's prior translation, a scale of 1 or full opacity.
 */
package com.mindorks.placeholderview;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public final class CardAnimator<T, V extends View> {

    // Runs the animation described by the resolver's class annotation, if any
    protected static void animate(int horizontalThreshold, int verticalThreshold, Object resolver, View view){
        // getAnnotation finds a_2 only because it has runtime retention; the resolver must be
        // non-null, and a class without the annotation gets no animation.
        com.mindorks.placeholderview.annotations.a_2 animation = resolver.getClass()
                .getAnnotation(com.mindorks.placeholderview.annotations.a_2.class);
        if(animation!=null){
            float factor;
            int duration;
            // For the slide kinds, the current translation is evaluated as an argument before the
            // helper overwrites it, so the view returns to where it stood before this call.
            switch (animation.a()){
                // Kinds 1 and 2 start at a translationX of horizontalThreshold and slide back;
                // every odd kind below decelerates and its even partner accelerates.
                case 1:
                    ViewAnimations.translateXDecelerating(view,horizontalThreshold,view.getTranslationX(),animation.c(),animation.b());
                    break;

                case 2:
                    ViewAnimations.translateXAccelerating(view,horizontalThreshold,view.getTranslationX(),animation.c(),animation.b());
                    break;

                // Kinds 3 and 4 mirror 1 and 2 from the opposite side, starting at negative
                // horizontalThreshold.
                case 3:
                    ViewAnimations.translateXDecelerating(view,-horizontalThreshold,view.getTranslationX(),animation.c(),animation.b());
                    break;

                case 4:
                    ViewAnimations.translateXAccelerating(view, -horizontalThreshold, view.getTranslationX(), animation.c(), animation.b());
                    break;

                // Kinds 5 and 6 start one full view height above, so the card drops in from the
                // top; 7 and 8 instead start at verticalThreshold.
                case 5:
                    ViewAnimations.translateYDecelerating(view, -view.getHeight(), view.getTranslationY(), animation.c(), animation.b());
                    break;

                case 6:
                    ViewAnimations.translateYAccelerating(view, -view.getHeight(), view.getTranslationY(), animation.c(), animation.b());
                    break;

                case 7:
                    ViewAnimations.translateYDecelerating(view, verticalThreshold, view.getTranslationY(), animation.c(), animation.b());
                    break;

                case 8:
                    ViewAnimations.translateYAccelerating(view, verticalThreshold, view.getTranslationY(), animation.c(), animation.b());
                    break;

                // Kinds 9 to 12 grow from half size or shrink from 1.25 times size to 1 on both
                // axes.
                case 9:
                    factor = animation.c();
                    duration = animation.b();
                    ViewAnimations.scaleDecelerating(view, 0.5f, factor, duration);
                    break;

                case 10:
                    factor = animation.c();
                    duration = animation.b();
                    ViewAnimations.scaleAccelerating(view, 0.5f, factor, duration);
                    break;

                case 11:
                    factor = animation.c();
                    duration = animation.b();
                    ViewAnimations.scaleDecelerating(view, 1.25f, factor, duration);
                    break;

                case 12:
                    factor = animation.c();
                    duration = animation.b();
                    ViewAnimations.scaleAccelerating(view, 1.25f, factor, duration);
                    break;

                // Kinds 13 and 14 fade in; alpha is set to 0 first so the fade always runs from
                // fully transparent, whatever the previous alpha.
                case 13:
                    factor = animation.c();
                    duration = animation.b();
                    view.setAlpha(0);
                    view.animate().alpha(1).setInterpolator(new DecelerateInterpolator(factor)).setDuration(duration).start();
                    break;

                case 14:
                    factor = animation.c();
                    duration = animation.b();
                    view.setAlpha(0);
                    view.animate().alpha(1).setInterpolator(new AccelerateInterpolator(factor)).setDuration(duration).start();
                    break;

                // Kinds 15 to 22 start half the view's width or height away from its current
                // translation; with width 400 and translationX 0, case 15 starts at 200 and case
                // 17 at -200.
                case 15:
                    ViewAnimations.translateXDecelerating(view, view.getTranslationX()+view.getWidth()/2.0f, view.getTranslationX(), animation.c(), animation.b());
                    break;

                case 16:
                    ViewAnimations.translateXAccelerating(view, view.getTranslationX()+view.getWidth()/2.0f, view.getTranslationX(), animation.c(), animation.b());
                    break;

                case 17:
                    ViewAnimations.translateXDecelerating(view, view.getTranslationX()-view.getWidth()/2.0f, view.getTranslationX(), animation.c(), animation.b());
                    break;

                case 18:
                    ViewAnimations.translateXAccelerating(view, view.getTranslationX()-view.getWidth()/2.0f, view.getTranslationX(), animation.c(), animation.b());
                    break;

                case 19:
                    ViewAnimations.translateYDecelerating(view, view.getTranslationY()-view.getHeight()/2.0f, view.getTranslationY(), animation.c(), animation.b());
                    break;

                case 20:
                    ViewAnimations.translateYAccelerating(view, view.getTranslationY()-view.getHeight()/2.0f, view.getTranslationY(), animation.c(), animation.b());
                    break;

                case 21:
                    ViewAnimations.translateYDecelerating(view, view.getTranslationY()+view.getHeight()/2.0f, view.getTranslationY(), animation.c(), animation.b());
                    break;

                case 22:
                    ViewAnimations.translateYAccelerating(view, view.getTranslationY()+view.getHeight()/2.0f, view.getTranslationY(), animation.c(), animation.b());
                    break;

                // Any other kind value leaves the view untouched.
                default:
                    break;

            }
        }
    }

}
