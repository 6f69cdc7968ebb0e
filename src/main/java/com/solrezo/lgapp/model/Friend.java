/*
 * Holds one friend tile parsed from a server JSON object and passed between Android components as
 * a Parcelable. The JSON constructor reads with opt calls, so a missing key gives 0, false or an
 * empty string. The photo comes from the photoUrl key and gender comes from the sex key.
 * writeToParcel and the Parcel constructor keep the same seven-field order and carry the two flags
 * as the ints 1 or 0.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One friend in a profile's friends grid, from the server's user tile.
 */
public class Friend implements Parcelable {
    public long id;
    public String friendUserPhotoUrl;
    public String fullName;
    public String username;
    public Boolean isOnline;
    /** The verified mark. */
    public Boolean isVerified;
    /** 0 male, else female. */
    public int gender;

    public Friend(JSONObject json) {
        id = json.optLong("id");
        friendUserPhotoUrl = json.optString("photoUrl");
        fullName = json.optString("fullname");
        username = json.optString("username");
        isOnline = json.optBoolean("online");
        // A verify of 1 or more gives true, and 0 or a missing key gives false.
        isVerified = json.optInt("verify") > 0;
        gender = json.optInt("sex");
    }

    protected Friend(Parcel in) {
        id = in.readLong();
        friendUserPhotoUrl = in.readString();
        fullName = in.readString();
        username = in.readString();
        // These reads must follow writeToParcel's order exactly.
        isOnline = in.readInt() == 1;
        isVerified = in.readInt() == 1;
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(friendUserPhotoUrl);
        dest.writeString(fullName);
        dest.writeString(username);
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(isVerified ? 1 : 0);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
