/*
 * Holds one post read from a JSON item and passes it between components as a Parcelable; the list
 * fragment builds one for each element of a reply's "tablon" array and uses getTablonId as its
 * paging cursor. The JSON constructor reads each field leniently. The parcel constructor and
 * writeToParcel must keep the same field order, since a Parcel is read back in the order it was
 * written. The like count and like flag can be changed in place through their setters.
 */
package com.solrezo.lgapp.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrezo.lgapp.constants.BooleanFlags;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Tablon implements Parcelable, BooleanFlags {

    public int tablonId;
    private int categoryId;
    private String categoryName;
    private int fromUserId;
    private int isAnonym;
    private String text;
    private int createAt;
    private int publishedAt;
    private String timeAgo;
    private String rejectedBy;
    private int moderatedBy;
    private String imgUrl;
    private String previewImgUrl;
    private String originImgUrl;
    private int removeAt;
    private int fromUserVerify;
    private String fromUserUsername;
    /**
     * Only set from a parcel; the JSON constructor leaves it null.
     */
    private String placeholderText;
    private String fromUserPhoto;
    public int fromUserAllowTablonComments;
    private int commentsCount;
    private int likesCount;
    private boolean myLike;
    private String videoUrl;
    private String previewVideoUrl;
    /**
     * The nested comments array, set only by the JSON constructor and only when the key is
     * present.
     */
    private JSONArray comments;

    public Tablon(){}

    /**
     * Each key is read on its own: a missing or null one leaves only its field at the default (0,
     * false or ""). A post without "id" keeps tablonId 0.
     */
    public Tablon(JSONObject json){

        try{
            // optInt also truncates non-integer numbers, e.g. 12.9 gives 12.
            this.tablonId = json.optInt("id");
            this.categoryId = json.optInt("categoryId");
            this.categoryName = json.optString("categoryName");
            this.fromUserId = json.optInt("fromUserId");
            this.isAnonym = json.optInt("isAnonym");
            this.text = json.optString("text");
            this.createAt = json.optInt("createAt");
            this.publishedAt = json.optInt("publishedAt");
            this.timeAgo = json.optString("timeAgo");
            this.rejectedBy = json.optString("rejectedBy");
            this.moderatedBy = json.optInt("moderatedBy");
            this.imgUrl = json.optString("imgUrl");
            this.previewImgUrl = json.optString("previewImgUrl");
            this.videoUrl = json.optString("videoUrl");
            this.previewVideoUrl = json.optString("previewVideoUrl");
            this.originImgUrl = json.optString("originImgUrl");
            this.removeAt = json.optInt("removeAt");
            this.fromUserVerify = json.optInt("fromUserVerify");
            this.fromUserUsername = json.optString("fromUserUsername");
            this.fromUserPhoto = json.optString("fromUserPhoto");
            this.fromUserAllowTablonComments = json.optInt("fromUserAllowTablonComments");
            this.commentsCount = json.optInt("commentsCount");
            this.likesCount = json.optInt("likesCount");
            // optBoolean also accepts the strings "true" and "false".
            this.myLike = json.optBoolean("myLike");
            // Read last: "comments" must be an object holding a "comments" array, or getJSONObject
            // or getJSONArray throws; the catch swallows that, every field above is already set,
            // and only comments stays null.
            if(json.has("comments")) {
                comments = json.getJSONObject("comments").getJSONArray("comments");
            }
        } catch (Exception e){
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field has to go in at the
     * same position in both methods.
     */
    protected Tablon(Parcel in) {
        this.tablonId = in.readInt();
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        this.fromUserId = in.readInt();
        this.isAnonym = in.readInt();
        this.text = in.readString();
        this.createAt = in.readInt();
        this.publishedAt = in.readInt();
        this.timeAgo = in.readString();
        this.rejectedBy = in.readString();
        this.moderatedBy = in.readInt();
        this.imgUrl = in.readString();
        this.previewImgUrl = in.readString();
        this.originImgUrl = in.readString();
        this.removeAt = in.readInt();
        this.fromUserVerify = in.readInt();
        this.fromUserUsername = in.readString();
        this.placeholderText = in.readString();
        this.fromUserPhoto = in.readString();
        this.fromUserAllowTablonComments = in.readInt();
        this.commentsCount = in.readInt();
        this.likesCount = in.readInt();
        // myLike was written as a Boolean object by writeValue and is unboxed here.
        this.myLike = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tablonId);
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeInt(this.fromUserId);
        dest.writeInt(this.isAnonym);
        dest.writeString(this.text);
        dest.writeInt(this.createAt);
        dest.writeInt(this.publishedAt);
        dest.writeString(this.timeAgo);
        dest.writeString(this.rejectedBy);
        dest.writeInt(this.moderatedBy);
        dest.writeString(this.imgUrl);
        dest.writeString(this.previewImgUrl);
        dest.writeString(this.originImgUrl);
        dest.writeInt(this.removeAt);
        dest.writeInt(this.fromUserVerify);
        dest.writeString(this.fromUserUsername);
        dest.writeString(this.placeholderText);
        dest.writeString(this.fromUserPhoto);
        dest.writeInt(this.fromUserAllowTablonComments);
        dest.writeInt(this.commentsCount);
        dest.writeInt(this.likesCount);
        dest.writeValue(this.myLike);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getTablonId() {
        return this.tablonId;
    }

    public final String getCategoryName() {
        return this.categoryName;
    }

    public final int getFromUserId() {
        return this.fromUserId;
    }

    public final String getFromUserUsername() {
        return this.fromUserUsername;
    }

    public final String getText() {
        return this.text;
    }

    public final String getPreviewImgUrl() {
        return this.previewImgUrl;
    }

    public String getOriginImgUrl() {
        return this.originImgUrl;
    }

    public final int getLikesCount() {
        return this.likesCount;
    }

    public final void setLikesCount(int count) {
        this.likesCount = count;
    }

    public final int getCommentsCount() {
        return this.commentsCount;
    }

    public final String getFromUserPhoto() {
        return this.fromUserPhoto;
    }

    public final int isAnonym() {
        return this.isAnonym;
    }

    public final boolean isMyLike() {
        return this.myLike;
    }

    public final void setMyLike(boolean myLike) {
        this.myLike = myLike;
    }

    public final int getFromUserVerify() {
        return this.fromUserVerify;
    }

    public final String getTimeAgo() {
        return this.timeAgo;
    }

    public final String getImgUrl() {
        return this.imgUrl;
    }

    public final int getFromUserAllowTablonComments() {
        return this.fromUserAllowTablonComments;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Required by the Parcelable contract; each Tablon is rebuilt through the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<Tablon> CREATOR = new Parcelable.Creator() {
        public Tablon createFromParcel(Parcel in) {
            return new Tablon(in);
        }

        public Tablon[] newArray(int size) {
            return new Tablon[size];
        }
    };
}
