package com.solrezo.lgapp.core.customviews.audiorecorder.animation;

import android.view.View;

import com.solrezo.lgapp.core.customviews.audiorecorder.animation.state.ViewAnimationState;

/**
 * The Class ViewAlphaHelper.
 */
public final class ViewAlphaHelper
{

    /**
     * Sets the view alpha, through the stored animation state when that is
     * enabled.
     *
     * @param view
     *            the view
     * @param alpha
     *            the alpha
     */
    public static void setViewAlpha(View view, float alpha)
    {
        if (ViewAnimationState.enabled)
        {
            ViewAnimationState state = ViewAnimationState.forView(view);
            // The view is redrawn only on a real change and only while viewRef still yields a
            // view. Otherwise the value is just stored. The view's own alpha is not set on this
            // path.
            if (state.alpha != alpha)
            {
                state.alpha = alpha;
                View v = state.viewRef.get();
                if (v != null)
                {
                    v.invalidate();
                }
            }
        }
        else
        {
            view.setAlpha(alpha);
        }
    }


    /**
     * Gets the view alpha, through the stored animation state when that is
     * enabled.
     *
     * @param view
     *            the view
     *
     * @return the alpha
     */
    public static float getViewAlpha(View view)
    {
        if (ViewAnimationState.enabled)
        {
            ViewAnimationState state = ViewAnimationState.forView(view);
            View v = state.viewRef.get();
            // A null view gives 0. Otherwise the result is the stored alpha.
            return v == null ? 0 : state.alpha;
        }
        else
        {
            return view.getAlpha();
        }
    }

}
