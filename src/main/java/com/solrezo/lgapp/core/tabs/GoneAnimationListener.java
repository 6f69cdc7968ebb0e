package com.solrezo.lgapp.core.tabs;

import android.view.View;
import android.view.animation.Animation;

/**
 * The Class GoneAnimationListener.
 */
public final class GoneAnimationListener implements
    Animation.AnimationListener
{

    /**
     * The view is held strongly for as long as this listener lives.
     */
    final View view;


    /**
     * Instantiates a new gone animation listener.
     *
     * @param view
     *            the view
     */
    public GoneAnimationListener(View view)
    {
        this.view = view;
    }


    /* (non-Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // GONE rather than INVISIBLE, so the view also stops taking layout space. It is applied
        // only once the animation ends, and start and repeat do nothing.
        this.view.setVisibility(View.GONE);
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
