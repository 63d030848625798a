package com.lormevio.accounting.data;

/** How many notifications of the user are unread. */
public class NotificationCount {

    private int count;

    public int getCount() {
        return count;
    }
}
