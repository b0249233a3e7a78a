// Stand-in for the GeTui push SDK (not served by any registry): the result of unbinding an alias.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends CodeCmdMessage {

    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011, sn, code);
    }
}
