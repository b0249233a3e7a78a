package com.elviza.oupeng.data.model;

/**
 * A question of a Q&A message; its content is the url of the question's voice.
 */
public class QaMessage {
    private String questionContent;

    public String getQuestionContent() {
        return questionContent;
    }
}
