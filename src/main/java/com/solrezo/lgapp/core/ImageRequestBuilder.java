package com.solrezo.lgapp.core;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;

/**
 * The Class ImageRequestBuilder.
 *
 * @param <TranscodeType>
 *            the generic type
 */
public final class ImageRequestBuilder<TranscodeType> extends
    h<TranscodeType> implements Cloneable
{

    /**
     * Instantiates a new image request builder.
     *
     * @param glide
     *            the glide
     * @param requestManager
     *            the request manager
     * @param transcodeClass
     *            the transcode class
     * @param context
     *            the context
     */
    ImageRequestBuilder(e_2 glide, i requestManager,
        Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }


    /**
     * Sets the disk cache strategy, wrapping the current options in
     * AppRequestOptions when needed.
     *
     * @param strategy
     *            the strategy
     *
     * @return this builder
     */
    public final ImageRequestBuilder<TranscodeType> diskCacheStrategy(
        com.bumptech.glide.load.engine.h strategy)
    {
        // Options that are already AppRequestOptions get the strategy directly. Any other options
        // in b are first applied onto a new AppRequestOptions, so earlier settings carry over and
        // later calls take this first branch.
        if (a() instanceof AppRequestOptions)
        {
            b = ((AppRequestOptions) a()).diskCacheStrategy(strategy);
        }
        else
        {
            b = new AppRequestOptions().apply(b).diskCacheStrategy(strategy);
        }
        return this;
    }


    /**
     * Sets the placeholder, wrapping the current options in
     * AppRequestOptions when needed.
     *
     * @param resourceId
     *            the resource id
     *
     * @return this builder
     */
    public final ImageRequestBuilder<TranscodeType> placeholder(int resourceId)
    {
        // Same wrapping rule as diskCacheStrategy.
        if (a() instanceof AppRequestOptions)
        {
            b = ((AppRequestOptions) a()).placeholder(resourceId);
        }
        else
        {
            b = new AppRequestOptions().apply(b).placeholder(resourceId);
        }
        return this;
    }


    /**
     * Applies skipMemoryCache(true), wrapping the current options in
     * AppRequestOptions when needed.
     *
     * @return this builder
     */
    @SuppressWarnings("unchecked")
    public final ImageRequestBuilder<TranscodeType> dontAnimate()
    {
        // This always passes true, so this method never turns memory-cache skipping off.
        if (a() instanceof AppRequestOptions)
        {
            b = ((AppRequestOptions) a()).skipMemoryCache(true);
        }
        else
        {
            b = new AppRequestOptions().apply(b).skipMemoryCache(true);
        }
        return this;
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.h#a(com.bumptech.glide.request.d)
     */
    public final ImageRequestBuilder<TranscodeType> listener(
        com.bumptech.glide.request.d<TranscodeType> requestListener)
    {
        // The cast holds only when the base returns this builder type. Any other type throws
        // ClassCastException.
        return (ImageRequestBuilder<TranscodeType>) super.a(requestListener);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.h#a(com.bumptech.glide.request.d)
     */
    @Override
    public final h a(com.bumptech.glide.request.d requestListener)
    {
        // This delegates to listener(), which calls super.a, so this override does not recurse.
        return listener(requestListener);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.h#b()
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        // super.b() is cast to this builder type. Another returned type would throw
        // ClassCastException.
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }
}
