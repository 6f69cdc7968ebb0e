/*
 * Gson model for a photo read from the keys id and imgUrl; only the image URL has a getter.
 */
package com.solrezo.lgapp.module.tinder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TinderPhoto implements Serializable
{
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("imgUrl")
    private String mImageUrl;

    public final String getImageUrl() {
        return mImageUrl;
    }
}
