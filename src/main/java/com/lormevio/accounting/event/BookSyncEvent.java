package com.lormevio.accounting.event;

/** A sync changed a book: type 1 synced or deleted, 0 a share book joined. */
public class BookSyncEvent {

    public final String booksId;
    public final int type;

    public BookSyncEvent(String booksId, int type) {
        this.booksId = booksId;
        this.type = type;
    }
}
