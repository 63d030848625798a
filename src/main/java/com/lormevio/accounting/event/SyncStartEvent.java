package com.lormevio.accounting.event;

/** A sync started (or was refused). */
public class SyncStartEvent {

    public final boolean started;

    public SyncStartEvent(boolean started) {
        this.started = started;
    }
}
