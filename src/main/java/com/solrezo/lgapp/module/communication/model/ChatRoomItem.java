package com.solrezo.lgapp.module.communication.model;

import org.json.JSONObject;

/**
 * One message of a public chat room and its sender, from the server's room message item. The
 * message is HTML (line breaks as "<br>", mentions in bold).
 */
public final class ChatRoomItem {
    public long fromUserId;
    public String fromUserUsername;
    public String fromUserPhotoUrl;
    public int fromUserVerify;
    public String message;
    public String timeAgo;

    /**
     * Missing fields become 0 or the empty string instead of throwing, so one incomplete item
     * never stops a whole page.
     */
    public ChatRoomItem(JSONObject json) {
        fromUserId = json.optLong("fromUserId");
        fromUserUsername = json.optString("fromUserUsername");
        fromUserPhotoUrl = json.optString("fromUserPhotoUrl");
        fromUserVerify = json.optInt("fromUserVerify");
        message = json.optString("message");
        timeAgo = json.optString("timeAgo");
    }
}
