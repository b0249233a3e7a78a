// Stand-in for the GeTui push SDK (not served by any registry): the result of binding an alias.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends CodeCmdMessage {

    public BindAliasCmdMessage(String sn, String code) {
        super(10010, sn, code);
    }
}
