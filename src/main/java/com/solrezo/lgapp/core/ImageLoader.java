package com.solrezo.lgapp.core;

import android.app.Activity;
import android.content.Context;


/**
 * The Class ImageLoader.
 */
public final class ImageLoader
{

    /**
     * Gets the image request manager for a context.
     *
     * @param context
     *            the context
     *
     * @return the image request manager
     */
    public static GlideRequests with(Context context)
    {
        return GlideApp.with(context);
    }


    /**
     * Gets the image request manager for an activity.
     *
     * @param activity
     *            the activity
     *
     * @return the image request manager
     */
    public static GlideRequests with(Activity activity)
    {
        return GlideApp.with(activity);
    }


    /**
     * Gets the image request manager for a fragment host.
     *
     * @param fragment
     *            the fragment
     *
     * @return the image request manager
     */
    public static GlideRequests with(androidx.fragment.app.Fragment fragment)
    {
        return GlideApp.with(fragment);
    }

}
