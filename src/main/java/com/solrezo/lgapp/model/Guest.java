/*
 * Holds one profile visitor parsed from a server JSON object and passed between Android components
 * as a Parcelable. The JSON constructor reads with opt calls, so missing keys give 0, false or an
 * empty string, and a verify value above zero sets isVerified. writeToParcel and the Parcel
 * constructor list the nine fields in the same order and types. The two flags travel as the ints 1
 * or 0, and lastViewTime travels as a long.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A visitor of my profile (guests.get): the server's user tile plus the time of the visit.
 */
public class Guest implements Parcelable {
    public long userId;
    public String guestUserPhotoUrl;
    public String fullName;
    public String nickname;
    public String userName;
    public Boolean isOnline;
    public Boolean isVerified;
    public long lastViewTime;
    public int gender;

    public Guest(JSONObject json) {
        userId = json.optLong("id");
        guestUserPhotoUrl = json.optString("photoUrl");
        fullName = json.optString("fullname");
        nickname = json.optString("nickname");
        userName = json.optString("username");
        isOnline = json.optBoolean("online");
        isVerified = json.optInt("verify") > 0;
        // lastViewTime keeps the raw number the server sends, and a missing key gives 0.
        lastViewTime = json.optLong("lastViewTime");
        gender = json.optInt("sex");
    }

    protected Guest(Parcel in) {
        userId = in.readLong();
        guestUserPhotoUrl = in.readString();
        fullName = in.readString();
        nickname = in.readString();
        userName = in.readString();
        // Any int other than 1 reads back as false.
        isOnline = in.readInt() == 1;
        isVerified = in.readInt() == 1;
        lastViewTime = in.readLong();
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(guestUserPhotoUrl);
        dest.writeString(fullName);
        dest.writeString(nickname);
        dest.writeString(userName);
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(isVerified ? 1 : 0);
        dest.writeLong(lastViewTime);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Guest> CREATOR = new Creator<Guest>() {
        @Override
        public Guest createFromParcel(Parcel in) {
            return new Guest(in);
        }

        @Override
        public Guest[] newArray(int size) {
            return new Guest[size];
        }
    };
}
