/*
 * Holds one user of a people list, parsed from a server JSON object and passed between Android
 * components as a Parcelable. Absent JSON keys give 0, false or an empty string through the opt
 * reads, and a verify value above zero sets isVerified. The Parcel constructor reads the seven
 * fields in the order writeToParcel writes them, with distance before the two flags, which travel
 * as the ints 1 or 0.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user in a list of people (fans, likers, people nearby), from the server's user tile.
 */
public class FanItem implements Parcelable {
    public long id;
    public String photoUrl;
    public String fullName;
    public String userName;
    public double distance;
    public Boolean isOnline;
    public Boolean isVerified;

    public FanItem(JSONObject json) {
        id = json.optLong("id");
        photoUrl = json.optString("photoUrl");
        fullName = json.optString("fullname");
        userName = json.optString("username");
        // The default of 0 keeps a missing distance at 0.0 instead of NaN.
        distance = json.optDouble("distance", 0);
        isOnline = json.optBoolean("online");
        isVerified = json.optInt("verify") > 0;
    }

    protected FanItem(Parcel in) {
        id = in.readLong();
        photoUrl = in.readString();
        fullName = in.readString();
        userName = in.readString();
        distance = in.readDouble();
        isOnline = in.readInt() == 1;
        isVerified = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(photoUrl);
        dest.writeString(fullName);
        dest.writeString(userName);
        dest.writeDouble(distance);
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(isVerified ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FanItem> CREATOR = new Creator<FanItem>() {
        @Override
        public FanItem createFromParcel(Parcel in) {
            return new FanItem(in);
        }

        @Override
        public FanItem[] newArray(int size) {
            return new FanItem[size];
        }
    };
}
