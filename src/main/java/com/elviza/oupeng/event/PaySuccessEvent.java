package com.elviza.oupeng.event;

/**
 * A payment succeeded, or the pay screen closed.
 */
public class PaySuccessEvent {
}
