package com.lormevio.accounting.data;

import java.util.List;

/** The messages pushed to the user, newest first. */
public class PushHistory {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {

        private long id;

        public long getId() {
            return id;
        }
    }
}
