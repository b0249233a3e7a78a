package com.elviza.oupeng.event;

/**
 * An Alipay payment failed; the pay screen offers WeChat.
 */
public class FirstPayFaildEvent {
}
