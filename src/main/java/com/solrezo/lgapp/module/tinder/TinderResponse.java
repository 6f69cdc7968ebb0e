/*
 * Gson model of the photos response: an error flag, an error code and the photo list. The list
 * starts empty, so a response without that key yields no profiles.
 */
package com.solrezo.lgapp.module.tinder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TinderResponse implements Serializable
{
    @SerializedName("error")
    boolean mError;

    @SerializedName("error_code")
    private int mErrorCode;

    @SerializedName("photo")
    List<TinderResponseData> mTinderProfiles = new ArrayList<>();
}
