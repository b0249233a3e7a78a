package com.elviza.oupeng.event;

/**
 * Asks for the details of the user a chat is with.
 */
public class SeeDetailEvent {
}
