package com.elviza.oupeng.event;

/**
 * The account signed in elsewhere; screens close.
 */
public class SingleLoginFinishEvent {
}
