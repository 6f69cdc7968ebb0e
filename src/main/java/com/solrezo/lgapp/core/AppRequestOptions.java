/*
 * Subclasses Glide's RequestOptions so that the chainable setters and clone return
 * AppRequestOptions, which lets calls chain without losing the type. Each override forwards to the
 * base method and casts the result. The cast holds only while the base returns an instance of this
 * class, and any other type throws ClassCastException.
 */
package com.solrezo.lgapp.core;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Class AppRequestOptions.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable
{

    /* (non-Javadoc)
     * @see com.bumptech.glide.request.BaseRequestOptions#diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy)
     */
    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy)
    {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.BaseRequestOptions#placeholder(int)
     */
    @Override
    public final AppRequestOptions placeholder(int resourceId)
    {
        return (AppRequestOptions) super.placeholder(resourceId);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.BaseRequestOptions#skipMemoryCache(boolean)
     */
    @Override
    public final AppRequestOptions skipMemoryCache(boolean skip)
    {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.BaseRequestOptions#apply(com.bumptech.glide.request.BaseRequestOptions)
     */
    @Override
    public final AppRequestOptions apply(BaseRequestOptions<?> options)
    {
        // apply merges the given options' settings into this one. The request classes call new
        // AppRequestOptions().apply(x) to turn plain options into this type.
        return (AppRequestOptions) super.apply(options);
    }


    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public final AppRequestOptions clone()
    {
        // The base copies the object itself, so the copy is an AppRequestOptions too.
        return (AppRequestOptions) super.clone();
    }
}
