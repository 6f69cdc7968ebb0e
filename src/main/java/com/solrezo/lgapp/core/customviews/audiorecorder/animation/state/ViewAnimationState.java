package com.solrezo.lgapp.core.customviews.audiorecorder.animation.state;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Alpha and horizontal shift of a view kept beside the view, for platforms whose views have no
 * alpha or translation of their own (before API 11): an animation set on the view applies them
 * each time it is drawn.
 */
public final class ViewAnimationState extends Animation
{
    /** Only those older platforms need the stored state. */
    public static final boolean enabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let views be collected; the state holds its view only through viewRef, else the
     * value would keep the key alive.
     */
    private static final WeakHashMap<View, ViewAnimationState> STATES = new WeakHashMap<>();

    public final WeakReference<View> viewRef;
    public float alpha = 1;
    public float translationX;

    private ViewAnimationState(View view)
    {
        // Zero length with fill-after keeps the transformation applied on every draw after the
        // animation ends.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    /** The state of this view, made and set on the view the first time. */
    public static ViewAnimationState forView(View view)
    {
        ViewAnimationState state = STATES.get(view);
        // Made anew when another animation has replaced this one on the view, so the state
        // returned is the one in effect.
        if (state == null || state != view.getAnimation())
        {
            state = new ViewAnimationState(view);
            STATES.put(view, state);
        }
        return state;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        t.setAlpha(alpha);
        // Horizontal only; the vertical shift is always 0.
        t.getMatrix().postTranslate(translationX, 0);
    }
}
