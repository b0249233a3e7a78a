// Stand-in for the GeTui push SDK (not served by any registry): the result of setting a tag.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends CodeCmdMessage {

    public SetTagCmdMessage(String sn, String code) {
        super(10009, sn, code);
    }
}
