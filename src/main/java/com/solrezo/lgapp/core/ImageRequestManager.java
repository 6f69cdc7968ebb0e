package com.solrezo.lgapp.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Class ImageRequestManager.
 */
public final class ImageRequestManager extends
    RequestManager
{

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
    public ImageRequestManager(Glide glide, Lifecycle lifecycle,
        RequestManagerTreeNode treeNode, Context context)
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
    @Override
    public final ImageRequestBuilder<Drawable> load(String string)
    {
        // The casts in the load methods hold for builders made by as(Class) below. Any other
        // returned type throws ClassCastException.
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }


    /**
     * Load.
     *
     * @param integer
     *            the integer
     *
     * @return the image request builder
     */
    @Override
    public final ImageRequestBuilder<Drawable> load(
        Integer integer)
    {
        return (ImageRequestBuilder<Drawable>) super.load(integer);
    }


    /**
     * Load.
     *
     * @param o
     *            the o
     *
     * @return the image request builder
     */
    @Override
    public final ImageRequestBuilder<Drawable> load(Object o)
    {
        return (ImageRequestBuilder<Drawable>) super.load(o);
    }


    /**
     * Sets the request options, wrapping them in AppRequestOptions when needed.
     *
     * @param requestOptions
     *            the new request options
     */
    @Override
    protected final void setRequestOptions(RequestOptions requestOptions)
    {
        // Options stored through this method are always AppRequestOptions. Other options are
        // applied onto a new instance, so their settings carry over.
        if (requestOptions instanceof AppRequestOptions)
        {
            super.setRequestOptions(requestOptions);
        }
        else
        {
            super.setRequestOptions(new AppRequestOptions().apply(requestOptions));
        }
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.RequestManager#as(java.lang.Class)
     */
    @Override
    public final RequestBuilder as(Class resourceClass)
    {
        // Every builder made here is an ImageRequestBuilder, which matches the casts in load().
        // The raw Class makes the type argument unchecked.
        return new ImageRequestBuilder<>(glide, this,
            resourceClass, context);
    }
}
