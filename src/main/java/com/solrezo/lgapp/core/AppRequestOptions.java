package com.solrezo.lgapp.core;

import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.e;

/**
 * The Class AppRequestOptions.
 */
public final class AppRequestOptions extends e implements Cloneable
{

    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#b(com.bumptech.glide.load.engine.h)
     */
    public final AppRequestOptions diskCacheStrategy(h strategy)
    {
        // The result is cast back so calls can chain on AppRequestOptions. A different returned
        // type would throw ClassCastException.
        return (AppRequestOptions) super.b(strategy);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#b(com.bumptech.glide.load.engine.h)
     */
    @Override
    public final e b(h diskCacheStrategy)
    {
        // This calls the typed method, which goes to super.b, so this override does not recurse.
        // The same holds for a(int), b(boolean) and a(e) below.
        return diskCacheStrategy(diskCacheStrategy);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#a(int)
     */
    public final AppRequestOptions placeholder(int resourceId)
    {
        return (AppRequestOptions) super.a(resourceId);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#a(int)
     */
    @Override
    public final e a(int placeholderId)
    {
        return placeholder(placeholderId);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#b(boolean)
     */
    public final AppRequestOptions skipMemoryCache(boolean skip)
    {
        return (AppRequestOptions) super.b(skip);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#b(boolean)
     */
    @Override
    public final e b(boolean skip)
    {
        return skipMemoryCache(skip);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#a(com.bumptech.glide.request.e)
     */
    public final AppRequestOptions apply(e options)
    {
        return (AppRequestOptions) super.a(options);
    }


    /* (non-Javadoc)
     * @see com.bumptech.glide.request.e#a(com.bumptech.glide.request.e)
     */
    @Override
    public final e a(e other)
    {
        return apply(other);
    }


    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        // super.a() is cast here, not super.clone(). The cast throws if super.a() returns another
        // type.
        return (AppRequestOptions) super.a();
    }
}
