package com.elviza.oupeng.data.model;

/**
 * A WeChat order: type "1" in-app pay, "2" H5 pay in a web view, "3" the mini program.
 */
public class WeChatInfo extends BaseModel {
    private String type;
    private String weixinPayOrder;
    private String referer;
    private String webUrl;
    private String appid;
    private String originId;

    public String getType() {
        return type;
    }

    public String getWeixinPayOrder() {
        return weixinPayOrder;
    }

    public String getReferer() {
        return referer;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getAppid() {
        return appid;
    }

    public String getOriginId() {
        return originId;
    }
}
