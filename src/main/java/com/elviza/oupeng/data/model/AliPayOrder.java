package com.elviza.oupeng.data.model;

/**
 * An Alipay order paid by scanning: the url of its code.
 */
public class AliPayOrder {
    private String code_url;

    public String getCode_url() {
        return code_url;
    }
}
