/*
 * Holds one blocked user built from a server JSON object and carries it between Android components
 * as a Parcelable. The JSON constructor reads each key with opt calls, so a missing key gives 0 or
 * an empty string rather than an exception. The Parcel constructor reads the five fields back in
 * the order writeToParcel writes them: long, string, int, string, string.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user I blocked (blacklist.get): the server's user tile plus when the block was made.
 */
public class BlackListItem implements Parcelable {
    public long blockedUserId;
    public String fullName;
    public int verifiedState;
    public String avatarUrl;
    public String timeAgo;

    public BlackListItem(JSONObject json) {
        blockedUserId = json.optLong("id");
        fullName = json.optString("fullname");
        verifiedState = json.optInt("verify");
        avatarUrl = json.optString("photoUrl");
        timeAgo = json.optString("timeAgo");
    }

    /**
     * Reads must match writeToParcel in position and type, so a new field has to be added at the
     * same place in both methods.
     */
    protected BlackListItem(Parcel in) {
        blockedUserId = in.readLong();
        fullName = in.readString();
        verifiedState = in.readInt();
        avatarUrl = in.readString();
        timeAgo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(blockedUserId);
        dest.writeString(fullName);
        dest.writeInt(verifiedState);
        dest.writeString(avatarUrl);
        dest.writeString(timeAgo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BlackListItem> CREATOR = new Creator<BlackListItem>() {
        @Override
        public BlackListItem createFromParcel(Parcel in) {
            return new BlackListItem(in);
        }

        @Override
        public BlackListItem[] newArray(int size) {
            return new BlackListItem[size];
        }
    };
}
