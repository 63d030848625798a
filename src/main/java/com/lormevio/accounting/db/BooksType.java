/*
 * Maps a personal book row and builds a new one for its owner, id, name, color and parent type,
 * stamped with the current time as its write time.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A personal book. */
@DatabaseTable(tableName = "bk_books_type")
public class BooksType extends AccountBook {

    BooksType() {
    }

    public BooksType(String userId, String booksId, String name, String color, int parentType) {
        this.userId = userId;
        this.booksId = booksId;
        this.name = name;
        this.color = color;
        this.parentType = parentType;
        this.updateTime = new Date();
    }
}
