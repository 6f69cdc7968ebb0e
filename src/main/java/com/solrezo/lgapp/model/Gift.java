/*
 * Holds one received gift parsed from a server JSON object and passed between Android components
 * as a Parcelable. Missing keys give 0 or an empty string through the opt reads. The Parcel
 * constructor reads id, giftTo, imgUrl and fromUserFullname in the order writeToParcel writes
 * them, so the two methods must change together.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A gift a profile received: its picture and who sent it.
 */
public class Gift implements Parcelable {
    public long id;
    public long giftTo;
    public String imgUrl;
    public String fromUserFullname;

    public Gift(JSONObject json) {
        id = json.optLong("id");
        giftTo = json.optLong("giftTo");
        imgUrl = json.optString("imgUrl");
        fromUserFullname = json.optString("fromUserFullname");
    }

    /**
     * Each read here matches one write in writeToParcel by position and type.
     */
    protected Gift(Parcel in) {
        id = in.readLong();
        giftTo = in.readLong();
        imgUrl = in.readString();
        fromUserFullname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(giftTo);
        dest.writeString(imgUrl);
        dest.writeString(fromUserFullname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
