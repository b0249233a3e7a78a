package com.elviza.oupeng.data.model;

/**
 * The click status of a Q&A message.
 */
public class QaMsg {
    public final String msgId;
    public final String account;
    public final int status;

    public QaMsg(String msgId, String account, int status) {
        this.msgId = msgId;
        this.account = account;
        this.status = status;
    }
}
