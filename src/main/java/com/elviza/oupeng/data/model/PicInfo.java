package com.elviza.oupeng.data.model;

/**
 * A gift: its icon, count and name.
 */
public class PicInfo {
    private String picIcon;
    private int picNum;
    private String picName;

    public String getPicIcon() {
        return picIcon;
    }

    public int getPicNum() {
        return picNum;
    }

    public String getPicName() {
        return picName;
    }
}
