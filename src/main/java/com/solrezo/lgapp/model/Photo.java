package com.solrezo.lgapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A photo or video in a grid (the feed, an album), with the keys of the server's photo item.
 * Some screens name its id itemId.
 */
public class Photo implements Parcelable {
    public long id;
    public long itemId;
    public int itemType;
    public String imgUrl;
    public String previewImgUrl;
    public String videoUrl;
    public String previewVideoImgUrl;

    public Photo(JSONObject json) {
        id = json.optLong("id");
        // Always equal to id, both here and after a parcel round trip.
        itemId = id;
        itemType = json.optInt("itemType");
        imgUrl = json.optString("imgUrl");
        previewImgUrl = json.optString("previewImgUrl");
        videoUrl = json.optString("videoUrl");
        previewVideoImgUrl = json.optString("previewVideoImgUrl");
    }

    protected Photo(Parcel in) {
        id = in.readLong();
        // Not written to the parcel, so it is taken from id again.
        itemId = id;
        itemType = in.readInt();
        imgUrl = in.readString();
        previewImgUrl = in.readString();
        videoUrl = in.readString();
        previewVideoImgUrl = in.readString();
    }

    /** The picture a grid shows: the video's preview for a video (itemType 1), else the photo's. */
    public String thumbnailUrl() {
        // Any itemType other than 1 uses previewImgUrl, even when that is empty.
        return itemType == 1 ? previewVideoImgUrl : previewImgUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(itemType);
        dest.writeString(imgUrl);
        dest.writeString(previewImgUrl);
        dest.writeString(videoUrl);
        dest.writeString(previewVideoImgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
