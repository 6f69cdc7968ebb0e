/*
 * Holds one comment on a post, parsed strictly from a JSON object and passed between components as
 * a Parcelable. Besides the comment's own id, text, author and like state, it carries the parent
 * post's id, author id and anonymity flag. The JSON constructor and the parcel pair use different
 * field orders; only the parcel constructor and writeToParcel must match each other.
 */
package com.solrezo.lgapp.module.tablon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solrezo.lgapp.constants.BooleanFlags;

import org.json.JSONObject;

public final class TablonComment implements Parcelable, BooleanFlags {

    private int tablonFromUserId;
    private int tablonId;
    private int tablonIsAnonym;
    private int commentId;
    private int commentFromUserId;
    private String commentText;
    private int commentCreateAt;
    private String commentTimeAgo;
    private int commentFromUserVerify;
    private String commentFromUserUsername;
    private String commentFromUserFullname;
    private String commentFromUserPhoto;
    private int likesCount;
    private boolean myLike;

    public TablonComment(){}

    /**
     * Every key is required: getInt and getString throw on a missing key, and the catch keeps
     * whatever was read before it. The read order differs from the field order: a comment without
     * "commentCreateAt" still gets its verify flag, username, full name and photo, but createAt,
     * timeAgo, likesCount and myLike keep their defaults.
     */
    public TablonComment(JSONObject json){

        try{
            this.tablonFromUserId = json.getInt("tablonFromUserId");
            this.tablonId = json.getInt("tablonId");
            this.tablonIsAnonym = json.getInt("tablonIsAnonym");
            this.commentId = json.getInt("commentId");
            this.commentFromUserId = json.getInt("commentFromUserId");
            this.commentText = json.getString("commentText");
            this.commentFromUserVerify = json.getInt("commentFromUserVerify");
            this.commentFromUserUsername = json.getString("commentFromUserUsername");
            this.commentFromUserFullname = json.getString("commentFromUserFullname");
            this.commentFromUserPhoto = json.getString("commentFromUserPhoto");
            this.commentCreateAt = json.getInt("commentCreateAt");
            this.commentTimeAgo = json.getString("commentTimeAgo");
            this.likesCount = json.getInt("likesCount");
            // getBoolean also accepts the strings "true" and "false".
            this.myLike = json.getBoolean("myLike");
        } catch (Exception e){
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the JSON read
     * order.
     */
    protected TablonComment(Parcel in) {
        this.tablonFromUserId = in.readInt();
        this.tablonId = in.readInt();
        this.tablonIsAnonym = in.readInt();
        this.commentId = in.readInt();
        this.commentFromUserId = in.readInt();
        this.commentText = in.readString();
        this.commentCreateAt = in.readInt();
        this.commentTimeAgo = in.readString();
        this.commentFromUserVerify = in.readInt();
        this.commentFromUserUsername = in.readString();
        this.commentFromUserFullname = in.readString();
        this.commentFromUserPhoto = in.readString();
        this.likesCount = in.readInt();
        // myLike was written as a Boolean object by writeValue and is unboxed here.
        this.myLike = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tablonFromUserId);
        dest.writeInt(this.tablonId);
        dest.writeInt(this.tablonIsAnonym);
        dest.writeInt(this.commentId);
        dest.writeInt(this.commentFromUserId);
        dest.writeString(this.commentText);
        dest.writeInt(this.commentCreateAt);
        dest.writeString(this.commentTimeAgo);
        dest.writeInt(this.commentFromUserVerify);
        dest.writeString(this.commentFromUserUsername);
        dest.writeString(this.commentFromUserFullname);
        dest.writeString(this.commentFromUserPhoto);
        dest.writeInt(this.likesCount);
        dest.writeValue(this.myLike);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final int getCommentId() {
        return this.commentId;
    }

    public final int getCommentFromUserId() {
        return this.commentFromUserId;
    }

    public final String getCommentFromUserUsername() {
        return this.commentFromUserUsername;
    }

    public final String getCommentText() {
        return this.commentText;
    }

    public final int getLikesCount() {
        return this.likesCount;
    }

    public final void setLikesCount(int count) {
        this.likesCount = count;
    }

    public final String getCommentFromUserPhoto() {
        return this.commentFromUserPhoto;
    }

    public final boolean isMyLike() {
        return this.myLike;
    }

    public final void setMyLike(boolean myLike) {
        this.myLike = myLike;
    }

    public final String getCommentTimeAgo() {
        return this.commentTimeAgo;
    }

    public final int getTablonFromUserId() {
        return this.tablonFromUserId;
    }

    public final int getTablonId() {
        return this.tablonId;
    }

    public final int getTablonIsAnonym() {
        return this.tablonIsAnonym;
    }

    /**
     * Required by the Parcelable contract; each comment is rebuilt through the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<TablonComment> CREATOR = new Parcelable.Creator() {
        public TablonComment createFromParcel(Parcel in) {
            return new TablonComment(in);
        }

        public TablonComment[] newArray(int size) {
            return new TablonComment[size];
        }
    };
}
