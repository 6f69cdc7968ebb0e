package com.solrezo.lgapp.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrezo.lgapp.constants.BooleanFlags;

import org.json.JSONObject;

/**
 * Minimal user summary. Its parcel form carries no fields, so unparceled instances are empty.
 */
public final class TablonUser implements Parcelable, BooleanFlags {

    public int userId;
    private String username;
    private String lowPhotoUrl;

    public TablonUser(){}

    /**
     * Unlike the other models, a parse failure here prints its stack trace. Fields before the
     * failing key keep their values.
     */
    public TablonUser(JSONObject json){
        try{
            this.userId = json.getInt("id");
            this.username = json.getString("username");
            this.lowPhotoUrl = json.getString("lowPhotoUrl");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getLowPhotoUrl() {
        return lowPhotoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private static final Parcelable.Creator<TablonUser> CREATOR = new Parcelable.Creator() {
        @Override
        public TablonUser createFromParcel(Parcel source) {
            return new TablonUser();
        }
        @Override
        public TablonUser[] newArray(int size) {
            return new TablonUser[size];
        }
    };
}
