/*
 * Holds plain value types passed between chat screens; each field is final and set once by its
 * constructor.
 */
package com.elviza.oupeng.router;

public class ChatParams {

    /**
     * A video's url and thumbnail url; Router.openVideo turns it into a type 4 private message.
     */
    public static class VideoInfo {
        public final String url;
        public final String thumbnail;

        public VideoInfo(String url, String thumbnail) {
            this.url = url;
            this.thumbnail = thumbnail;
        }
    }

    /** A call to start: type 1 voice, 0 video. */
    public static class CallInviteParams {
        public final String channel;
        public final boolean isInvited;
        /**
         * Kept as a long; CallInviteSender.startCall sends it as text.
         */
        public final long uid;
        public final String account;
        public final String nickname;
        public final String avatarUrl;
        public final int type;
        public final int source;

        public CallInviteParams(String channel, boolean isInvited, long uid, String account, String nickname,
                                String avatarUrl, int type, int source) {
            this.channel = channel;
            this.isInvited = isInvited;
            this.uid = uid;
            this.account = account;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
            this.type = type;
            this.source = source;
        }
    }
}
