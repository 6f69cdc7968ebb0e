/*
 * Holds a user's id, username and small photo URL, parsed from JSON and passed between components
 * as a Parcelable.
 */
package com.solrezo.lgapp.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrezo.lgapp.constants.BooleanFlags;

import org.json.JSONObject;

/**
 * Minimal user summary. Its parcel form carries the id, username and photo URL.
 */
public final class TablonUser implements Parcelable, BooleanFlags {

    public int userId;
    private String username;
    private String lowPhotoUrl;

    public TablonUser(){}

    /**
     * Keys are read strictly, in the order id, username, lowPhotoUrl; a missing one prints the
     * stack trace and leaves that field and all later ones unset, e.g. without "username" only the
     * id is set.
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
        dest.writeInt(userId);
        dest.writeString(username);
        dest.writeString(lowPhotoUrl);
    }

    public static final Parcelable.Creator<TablonUser> CREATOR = new Parcelable.Creator() {
        @Override
        public TablonUser createFromParcel(Parcel source) {
            // Built through the no-arg constructor, reading fields in the order writeToParcel
            // writes them.
            TablonUser item = new TablonUser();
            item.userId = source.readInt();
            item.username = source.readString();
            item.lowPhotoUrl = source.readString();
            return item;
        }
        @Override
        public TablonUser[] newArray(int size) {
            return new TablonUser[size];
        }
    };
}
