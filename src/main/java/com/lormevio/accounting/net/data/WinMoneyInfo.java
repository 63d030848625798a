package com.lormevio.accounting.net.data;

/** What the bookkeeping challenge offers today. */
public class WinMoneyInfo {

    private String text;

    public String getText() {
        return text;
    }
}
