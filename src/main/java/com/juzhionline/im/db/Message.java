/*
 * Holds one chat message for reading only: every field is private with a getter and no setter, so
 * instances are filled by field-based mapping such as Gson, which is how the chat tests build
 * them. Unset ints stay 0, so a message with no flag counts as received.
 */
package com.juzhionline.im.db;

import java.util.Map;

/**
 * A chat message as the IM database keeps it. flag 0 is received; type 1 text, 2 voice, 3 image,
 * 4 video; extendType tells invites (2 video, 4 voice), locked items (3), gifts (5), Q&A (9, 19).
 */
public class Message {
    private int type;
    private int extendType;
    private int flag;
    /**
     * In the chat tests 1 marks a retracted message.
     */
    private int withdraw;
    private String msgId;
    private long createTime;
    /**
     * Plain text, or, in the chat tests, gift JSON, a gift count or an audio url, depending on the
     * message.
     */
    private String content;
    private String fromNickName;
    private String fromAvatar;
    private String fromAccount;
    private long fromUid;
    /**
     * In the chat tests 1 makes an accepted invite use an empty channel.
     */
    private int hostCallTag;
    /**
     * Extra string pairs; the chat tests pass hostPrice here for invites.
     */
    private Map<String, String> ext;
    /**
     * JSON with a questionContent entry, used by Q&A messages.
     */
    private String qaContent;
    /**
     * In the chat tests 1 keeps a Q&A message from posting its event on bind.
     */
    private int qaClickStatus;
    /**
     * Seconds, shown as the number followed by an apostrophe.
     */
    private int audioDuration;
    private String giftId;
    private String url;
    private String thumbnail;
    /**
     * In the chat tests 1 makes links inside content clickable.
     */
    private int isUrl;

    public int getType() {
        return type;
    }

    public int getExtendType() {
        return extendType;
    }

    public int getFlag() {
        return flag;
    }

    public int getWithdraw() {
        return withdraw;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public long getFromUid() {
        return fromUid;
    }

    public int getHostCallTag() {
        return hostCallTag;
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public String getQaContent() {
        return qaContent;
    }

    public int getQaClickStatus() {
        return qaClickStatus;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getIsUrl() {
        return isUrl;
    }
}
