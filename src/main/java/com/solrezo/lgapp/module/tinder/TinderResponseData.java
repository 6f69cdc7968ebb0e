/*
 * Pairs one user_info profile with its photo_info photo; each pair becomes one swipe card.
 */
package com.solrezo.lgapp.module.tinder;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TinderResponseData implements Serializable
{
    @SerializedName("user_info")
    TinderProfile mTinderProfile;

    @SerializedName("photo_info")
    TinderPhoto mTinderPhoto;
}
