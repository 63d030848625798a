package com.lormevio.accounting.net.data;

/** The share book the user joined. */
public class JoinBookResult {

    private ShareBookData shareBook;

    public ShareBookData getShareBook() {
        return shareBook;
    }
}
