package com.solrezo.lgapp.core.tabs;

import android.view.View;
import android.view.animation.Animation;

/**
 * The Class VisibleAnimationListener.
 */
public final class VisibleAnimationListener implements Animation.AnimationListener
{

    /**
     * The view is held strongly for as long as this listener lives.
     */
    final View view;


    /**
     * Instantiates a new visible animation listener.
     *
     * @param view
     *            the view
     */
    public VisibleAnimationListener(View view)
    {
        this.view = view;
    }


    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Visibility changes only when the animation ends. Until then the view keeps whatever
        // visibility it had, and start and repeat do nothing.
        this.view.setVisibility(View.VISIBLE);
    }


    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // Do nothing
    }


    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation)
    {
        // Do nothing
    }

}
