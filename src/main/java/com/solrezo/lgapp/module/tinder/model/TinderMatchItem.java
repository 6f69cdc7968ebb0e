/*
 * Holds one match entry that Gson fills from the JSON keys named in the annotations. The three int
 * values are private and read through getters, while the user id, name, photo and full name are
 * public fields; only name and photo also have getters.
 */
package com.solrezo.lgapp.module.tinder.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TinderMatchItem implements Serializable {

    @SerializedName("matchCreateAt")
    @Expose
    private int matchCreateAt;
    @SerializedName("matchIsFriend")
    @Expose
    private int matchIsFriend;

    @SerializedName("matchWithUserVerified")
    @Expose
    private int matchWithUserVerified;
    /**
     * Boxed Long, so Gson leaves it null when the key is missing, whereas the int fields fall back
     * to 0.
     */
    @SerializedName("matchWithUserId")
    @Expose
    public Long matchWithUserId;
    @SerializedName("matchWithUserName")
    @Expose
    public String matchWithUserName;
    @SerializedName("matchWithUserPhoto")
    @Expose
    public String matchWithUserPhoto;

    @SerializedName("matchWithUserFullname")
    @Expose
    public String matchWithUserFullname;





    public final String getMatchWithUserName() {
        return matchWithUserName;
    }

    public final String getMatchWithUserPhoto() {
        return matchWithUserPhoto;
    }

    public final int getMatchWithUserVerified() {
        return matchWithUserVerified;
    }

    public final int getMatchCreateAt() {
        return matchCreateAt;
    }

    public final int getMatchIsFriend() {
        return matchIsFriend;

    }

}
