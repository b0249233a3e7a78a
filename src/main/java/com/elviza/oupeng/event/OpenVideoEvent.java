package com.elviza.oupeng.event;

/**
 * Asks to open the video call that a wake-up push announced.
 */
public class OpenVideoEvent {
}
