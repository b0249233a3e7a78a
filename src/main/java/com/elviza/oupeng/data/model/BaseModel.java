package com.elviza.oupeng.data.model;

/**
 * The backend's success flag and message, which every answer carries.
 */
public class BaseModel {
    private boolean isSucceed;
    private String msg;

    public boolean isSucceed() {
        return isSucceed;
    }

    public String getMsg() {
        return msg;
    }
}
