package com.lormevio.accounting.event;

/** How a sync with the server ended; code -5555 means the login expired. */
public class SessionEvent {

    public final boolean failed;
    public final int code;
    public final String message;

    public SessionEvent(boolean failed, int code, String message) {
        this.failed = failed;
        this.code = code;
        this.message = message;
    }
}
