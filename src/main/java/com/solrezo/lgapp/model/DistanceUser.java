/*
 * Holds one user with position and distance, parsed from a server JSON object and passed between
 * Android components as a Parcelable. The JSON constructor uses opt reads, so absent keys give 0,
 * false or an empty string, and the verify number becomes a flag. writeToParcel and the Parcel
 * constructor list the ten fields in the same order and types, and both carry the two Boolean
 * flags as the ints 1 or 0.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user in a list with distances (friends online, people search), from the server's user tile.
 */
public class DistanceUser implements Parcelable {
    public long id;
    public String normalPhotoUrl;
    public String fullName;
    public String userName;
    public Boolean isOnline;
    public Boolean isVerified;
    public double distance;
    public double latitude;
    public double longitude;
    public int gender;

    public DistanceUser(JSONObject json) {
        id = json.optLong("id");
        normalPhotoUrl = json.optString("normalPhotoUrl");
        fullName = json.optString("fullname");
        userName = json.optString("username");
        isOnline = json.optBoolean("online");
        // Any verify value above zero counts as verified, while 0, a negative number or a missing
        // key gives false.
        isVerified = json.optInt("verify") > 0;
        // The explicit default of 0 makes a missing or non-numeric distance 0.0 rather than the
        // NaN that optDouble returns without a default.
        distance = json.optDouble("distance", 0);
        latitude = json.optDouble("lat", 0);
        longitude = json.optDouble("lng", 0);
        gender = json.optInt("sex");
    }

    protected DistanceUser(Parcel in) {
        id = in.readLong();
        normalPhotoUrl = in.readString();
        fullName = in.readString();
        userName = in.readString();
        // Flags travel as ints, so 1 reads back as true and any other value as false.
        isOnline = in.readInt() == 1;
        isVerified = in.readInt() == 1;
        distance = in.readDouble();
        latitude = in.readDouble();
        longitude = in.readDouble();
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(normalPhotoUrl);
        dest.writeString(fullName);
        dest.writeString(userName);
        dest.writeInt(isOnline ? 1 : 0);
        dest.writeInt(isVerified ? 1 : 0);
        dest.writeDouble(distance);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DistanceUser> CREATOR = new Creator<DistanceUser>() {
        @Override
        public DistanceUser createFromParcel(Parcel in) {
            return new DistanceUser(in);
        }

        @Override
        public DistanceUser[] newArray(int size) {
            return new DistanceUser[size];
        }
    };
}
