package com.lormevio.accounting.d;

/** A VIP switch changed: 0 skip launch page, 1 hide ads, 2 topic stick, 3 voice, 4 form. */
public class BookModeEvent {

    public final int type;

    public BookModeEvent(int type) {
        this.type = type;
    }
}
