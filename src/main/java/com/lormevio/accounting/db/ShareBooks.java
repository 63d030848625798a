package com.lormevio.accounting.db;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A book shared by several users; its members are rows of bk_share_books_member (cbooksid,
 * cmemberid, istate: 1 while the user belongs to it, 0 after leaving).
 */
@DatabaseTable(tableName = "bk_share_books")
public class ShareBooks extends AccountBook {

    ShareBooks() {
    }

    /** userId: the user who made the book. */
    public ShareBooks(String userId, String booksId, String name, String color, int parentType) {
        this.userId = userId;
        this.booksId = booksId;
        this.name = name;
        this.color = color;
        this.parentType = parentType;
    }
}
