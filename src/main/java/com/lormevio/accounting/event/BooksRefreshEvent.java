package com.lormevio.accounting.event;

import com.lormevio.accounting.db.User;

/** The books of the user were reloaded (by a sync or a change on this device). */
public class BooksRefreshEvent {

    public final User user;
    /** False when the reload failed. */
    public boolean success = true;

    public BooksRefreshEvent(User user) {
        this.user = user;
    }
}
