package com.elviza.oupeng.common;

/**
 * The unlocking of ChatMessageHelper, as the chat detail calls it.
 */
public class ChatDetailHelper extends ChatMessageHelper {
}
