package com.lormevio.accounting.event;

import com.lormevio.accounting.db.AccountBook;

/** A change of book from the drawer; action 1 reselect the default book, 2 books changed, 3 add one, 4 manage mode, 6 select or update {@code book}. */
public class BooksEvent {

    public final AccountBook book;
    public final int action;
    public final boolean isShare;
    public final boolean keepDrawer;

    public BooksEvent(AccountBook book, int action, boolean isShare, boolean keepDrawer) {
        this.book = book;
        this.action = action;
        this.isShare = isShare;
        this.keepDrawer = keepDrawer;
    }
}
