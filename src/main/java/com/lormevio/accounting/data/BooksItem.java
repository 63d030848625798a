/*
 * Pairs a book with a flag telling shared rows from personal ones for the drawer's lists.
 */
package com.lormevio.accounting.data;

import com.lormevio.accounting.db.AccountBook;

/** A book in the drawer's lists. */
public class BooksItem {

    public final AccountBook book;
    public final boolean isShare;

    public BooksItem(AccountBook book, boolean isShare) {
        this.book = book;
        this.isShare = isShare;
    }
}
