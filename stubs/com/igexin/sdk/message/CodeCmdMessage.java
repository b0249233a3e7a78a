// Stand-in for the GeTui push SDK (not served by any registry): a command result with a serial
// number and a result code, shared by the tag and alias results.
package com.igexin.sdk.message;

class CodeCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    CodeCmdMessage(int action, String sn, String code) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
