package com.solrezo.lgapp.core;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.e_2;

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
    public static ImageRequestManager get(Context context)
    {
        // The cast throws ClassCastException if the returned manager is not an
        // ImageRequestManager. All three overloads follow this rule.
        return (ImageRequestManager) e_2.b(context);
    }


    /**
     * Gets the image request manager for an activity.
     *
     * @param activity
     *            the activity
     *
     * @return the image request manager
     */
    public static ImageRequestManager get(Activity activity)
    {
        // The Activity overload goes through e_2.a, not e_2.b as the plain Context overload does.
        return (ImageRequestManager) e_2.a(activity);
    }


    /**
     * Gets the image request manager for a fragment host.
     *
     * @param fragment
     *            the fragment
     *
     * @return the image request manager
     */
    public static ImageRequestManager get(androidx.fragment.app.d fragment)
    {
        return (ImageRequestManager) e_2.a(fragment);
    }

}
