/*
 * Holds one catalogue gift parsed from a server JSON object and passed between Android components
 * as a Parcelable. The opt reads make a missing id or cost 0 and a missing picture an empty
 * string. The Parcel constructor reads a long, an int and a string, in the same order that
 * writeToParcel writes them.
 */
package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A gift of the catalogue: its picture and its cost in credits.
 */
public class GiftItem implements Parcelable {
    public long id;
    public int cost;
    public String imgUrl;

    public GiftItem(JSONObject json) {
        id = json.optLong("id");
        cost = json.optInt("cost");
        imgUrl = json.optString("imgUrl");
    }

    protected GiftItem(Parcel in) {
        id = in.readLong();
        cost = in.readInt();
        imgUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(cost);
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
        @Override
        public GiftItem createFromParcel(Parcel in) {
            return new GiftItem(in);
        }

        @Override
        public GiftItem[] newArray(int size) {
            return new GiftItem[size];
        }
    };
}
