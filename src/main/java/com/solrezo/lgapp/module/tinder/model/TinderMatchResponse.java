/*
 * Gson target for a match list reply: an error flag, an error code and the match array, which
 * starts as an empty list so it is non-null when the key is absent.
 */
package com.solrezo.lgapp.module.tinder.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TinderMatchResponse implements Serializable {

    @SerializedName("error_code")
    private int mErrorCode;
    @SerializedName("error")
    public boolean mError;
    @SerializedName("match")
    public List<TinderMatchItem> tinderMatchItems = new ArrayList<>();


}
