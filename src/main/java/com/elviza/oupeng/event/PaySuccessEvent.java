package com.elviza.oupeng.event;

/**
 * A payment succeeded.
 */
public class PaySuccessEvent {
}
