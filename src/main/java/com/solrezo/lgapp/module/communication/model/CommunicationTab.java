/*
 * Holds one tab's data, either built empty or parsed from a JSON object. The parsing constructor
 * treats id, position, name and urlIcon as required keys and the two counters as optional.
 * Visibility is never read from JSON and starts true. Setters change position, visibility and the
 * counters afterwards.
 */
package com.solrezo.lgapp.module.communication.model;

import org.json.JSONObject;

import com.solrezo.lgapp.constants.BooleanFlags;

public final class CommunicationTab implements BooleanFlags {

    private int             id;
    private int             position;
    private String          name;
    private String          urlIcon;
    private boolean         visible = true;
    private int             newMessageCount = 0;
    private int             lastMessageView = 0;

    public CommunicationTab(){ }

    /**
     * Keys are read in order, and any exception is only printed. A missing required key therefore
     * leaves it and every later field at its default: with no "name", name and urlIcon stay null
     * and both counters stay 0.
     */
    public CommunicationTab(JSONObject jsonObject){
        try{
            id = jsonObject.getInt("id");
            position = jsonObject.getInt("position");
            name = jsonObject.getString("name");
            urlIcon = jsonObject.getString("urlIcon");
            // These two keys may be absent, in which case the counters keep 0 and parsing goes on.
            if (jsonObject.has("newMessageCount")) newMessageCount = jsonObject.getInt("newMessageCount");
            if (jsonObject.has("lastMessageView")) lastMessageView = jsonObject.getInt("lastMessageView");
        }catch (Exception ex){ ex.printStackTrace(); }
    }

    public int getId() { return id; }

    public int getPosition() { return position; }

    public void setPosition(int pos) { this.position = pos; }

    public String getName() { return name; }

    public String getUrlIcon() { return urlIcon; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public int getNewMessageCount() { return newMessageCount; }

    public void setNewMessageCount(int newMessageCount) { this.newMessageCount = newMessageCount; }

    public int getLastMessageView() { return lastMessageView; }

    public void setLastMessageView(int ts) { this.lastMessageView = ts; }

}
