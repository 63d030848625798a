package com.lormevio.accounting.event;

/** The user's profile changed. */
public class ProfileUpdateEvent {
}
