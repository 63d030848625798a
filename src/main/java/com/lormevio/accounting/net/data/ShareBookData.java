package com.lormevio.accounting.net.data;

/** A share book as the server tells it: made for the user, or joined. */
public class ShareBookData {

    private String booksId;
    private String booksName;
    private String booksColor;
    private int parentType;
    /** The user who made the book. */
    private String creatorId;

    public String getBooksId() {
        return booksId;
    }

    public String getBooksName() {
        return booksName;
    }

    public String getBooksColor() {
        return booksColor;
    }

    public int getParentType() {
        return parentType;
    }

    public String getCreatorId() {
        return creatorId;
    }
}
