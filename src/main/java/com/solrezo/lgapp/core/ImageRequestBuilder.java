package com.solrezo.lgapp.core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * The Class ImageRequestBuilder.
 *
 * @param <TranscodeType>
 *            the generic type
 */
public final class ImageRequestBuilder<TranscodeType> extends
    RequestBuilder<TranscodeType> implements Cloneable
{

    // The options that the methods below build on. This Glide keeps a builder's options in the
    // builder itself, so each change is applied to it as well.
    private BaseRequestOptions<?> b = new AppRequestOptions();

    private BaseRequestOptions<?> a()
    {
        return b;
    }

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
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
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
    @Override
    public final ImageRequestBuilder<TranscodeType> diskCacheStrategy(
        DiskCacheStrategy strategy)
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
        return (ImageRequestBuilder<TranscodeType>) apply(b);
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
    @Override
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
        return (ImageRequestBuilder<TranscodeType>) apply(b);
    }


    /**
     * Turns off the load animation, wrapping the current options in
     * AppRequestOptions when needed.
     *
     * @return this builder
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> dontAnimate()
    {
        // Same wrapping rule as diskCacheStrategy.
        if (a() instanceof AppRequestOptions)
        {
            b = ((AppRequestOptions) a()).dontAnimate();
        }
        else
        {
            b = new AppRequestOptions().apply(b).dontAnimate();
        }
        return (ImageRequestBuilder<TranscodeType>) apply(b);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.RequestBuilder#listener(com.bumptech.glide.request.RequestListener)
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> listener(
        RequestListener<TranscodeType> requestListener)
    {
        // The cast holds only when the base returns this builder type. Any other type throws
        // ClassCastException.
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.RequestBuilder#clone()
     */
    @Override
    public final ImageRequestBuilder<TranscodeType> clone()
    {
        // super.clone() is cast to this builder type. Another returned type would throw
        // ClassCastException.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
}
