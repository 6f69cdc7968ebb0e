package com.solrezo.lgapp.model;

import org.json.JSONObject;

/**
 * One message of a one-to-one chat, with the keys of the server's message item. Text, image and
 * voice note are each empty when the message has none.
 */
public class ChatMessage {
    public long senderId;
    public String text;
    public String imageUrl;
    public String audioUrl;
    public String timeAgo;

    public ChatMessage(JSONObject json) {
        // Missing keys give senderId 0 and empty strings, so emptiness checks need no null test.
        senderId = json.optLong("senderId");
        text = json.optString("text");
        imageUrl = json.optString("imageUrl");
        audioUrl = json.optString("audioUrl");
        timeAgo = json.optString("timeAgo");
    }
}
