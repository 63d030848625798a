package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;

/**
 * A book charges are written to: a personal {@link BooksType} or a {@link ShareBooks}. The
 * default personal book has the user's id as its id.
 */
public abstract class AccountBook extends SyncRecord {

    @DatabaseField(id = true, columnName = "cbooksid")
    protected String booksId;
    @DatabaseField(columnName = "cbooksname")
    protected String name;
    /** "#rrggbb", or several of them separated by commas. */
    @DatabaseField(columnName = "cbookscolor")
    protected String color;
    /** Index into R.array.bookParentIcon. */
    @DatabaseField(columnName = "iparenttype")
    protected int parentType;

    public String getBooksId() {
        return booksId;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getParentType() {
        return parentType;
    }
}
