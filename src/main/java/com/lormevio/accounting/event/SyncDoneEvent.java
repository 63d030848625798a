package com.lormevio.accounting.event;

/** The first data of a signed-in user is being loaded. */
public class SyncDoneEvent {
}
