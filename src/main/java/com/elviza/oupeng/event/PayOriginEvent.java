package com.elviza.oupeng.event;

/**
 * Asks the pay screen for its result dialog.
 */
public class PayOriginEvent {
}
