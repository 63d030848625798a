package com.lormevio.accounting.net.data;

/** count: the newest skin version. */
public class RemindData {

    private String count;

    public String getCount() {
        return count;
    }
}
