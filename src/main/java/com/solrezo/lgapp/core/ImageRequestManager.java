package com.solrezo.lgapp.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

/**
 * The Class ImageRequestManager.
 */
public final class ImageRequestManager extends
    i
{

    /* (non-Javadoc)
     * Routes the base class's load call to the typed variant.
     * @see com.bumptech.glide.i#a(java.lang.Integer)
     */
    @Override
    public final h a(Integer integer)
    {
        // load() calls super.a, not this.a, so these three overrides do not recurse.
        return load(integer);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.i#a(java.lang.Object)
     */
    @Override
    public final h a(Object o)
    {
        return load(o);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.i#a(java.lang.String)
     */
    @Override
    public final h a(String s)
    {
        return load(s);
    }


    /**
     * Instantiates a new image request manager.
     *
     * @param glide
     *            the glide
     * @param lifecycle
     *            the lifecycle
     * @param treeNode
     *            the tree node
     * @param context
     *            the context
     */
    public ImageRequestManager(e_2 glide, com.bumptech.glide.c.h lifecycle,
        m treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }


    /**
     * Load.
     *
     * @param string
     *            the string
     *
     * @return the image request builder
     */
    public final ImageRequestBuilder<Drawable> load(String string)
    {
        // The casts in the load methods hold for builders made by a(Class) below. Any other
        // returned type throws ClassCastException.
        return (ImageRequestBuilder<Drawable>) super.a(string);
    }


    /**
     * Load.
     *
     * @param integer
     *            the integer
     *
     * @return the image request builder
     */
    public final ImageRequestBuilder<Drawable> load(
        Integer integer)
    {
        return (ImageRequestBuilder<Drawable>) super.a(integer);
    }


    /**
     * Load.
     *
     * @param o
     *            the o
     *
     * @return the image request builder
     */
    public final ImageRequestBuilder<Drawable> load(Object o)
    {
        return (ImageRequestBuilder<Drawable>) super.a(o);
    }


    /**
     * Sets the request options, wrapping them in AppRequestOptions when needed.
     *
     * @param requestOptions
     *            the new request options
     */
    @Override
    public final void a(com.bumptech.glide.request.e requestOptions)
    {
        // Options stored through this method are always AppRequestOptions. Other options are
        // applied onto a new instance, so their settings carry over.
        if (requestOptions instanceof AppRequestOptions)
        {
            super.a(requestOptions);
        }
        else
        {
            super.a(new AppRequestOptions().apply(requestOptions));
        }
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.i#a(java.lang.Class)
     */
    @Override
    public final h a(Class resourceClass)
    {
        // Every builder made here is an ImageRequestBuilder, which matches the casts in load().
        // The raw Class makes the type argument unchecked.
        return new ImageRequestBuilder<>(a, this,
            resourceClass, b);
    }
}
