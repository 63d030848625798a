package com.lormevio.accounting.events;

/** Data under a key changed (e.g. "winMoney"). */
public class DataChangedEvent {

    public final String key;

    public DataChangedEvent(String key) {
        this.key = key;
    }
}
