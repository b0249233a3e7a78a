/*
 * Carries a shown, unclicked Q&A message together with the other user's account and uid; every
 * field is final and set once by the constructor.
 */
package com.elviza.oupeng.event;

import com.elviza.oupeng.data.model.QaMessage;
import com.elviza.oupeng.data.model.QaMsg;

/**
 * A Q&A message that is shown and not yet clicked.
 */
public class QAEvent {
    public final QaMessage qaMessage;
    public final String account;
    public final String uid;
    public final QaMsg qaMsg;

    public QAEvent(QaMessage qaMessage, String account, long uid, QaMsg qaMsg) {
        // The long uid is kept as its decimal text, e.g. 42 becomes "42".
        this(qaMessage, account, String.valueOf(uid), qaMsg);
    }

    public QAEvent(QaMessage qaMessage, String account, String uid, QaMsg qaMsg) {
        this.qaMessage = qaMessage;
        this.account = account;
        this.uid = uid;
        this.qaMsg = qaMsg;
    }
}
