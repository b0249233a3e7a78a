package com.elviza.oupeng.data.model;

/**
 * An Alipay order: type "2" carries an AliPayOrder as JSON, any other type the order info for
 * the Alipay SDK.
 */
public class AlipayInfo extends BaseModel {
    public String type;
    private String aliPayOrder;

    public String getAliPayOrder() {
        return aliPayOrder;
    }
}
