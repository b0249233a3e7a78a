package com.elviza.oupeng.data.model;

/**
 * The payload of a push: its type (24 wakes the device) and what the notification shows.
 */
public class PushInfo {
    private long sendUserId;
    private int type;
    private String title;
    private String text;

    public long getSendUserId() {
        return sendUserId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
