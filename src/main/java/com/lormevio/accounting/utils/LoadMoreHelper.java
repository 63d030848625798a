package com.lormevio.accounting.utils;

public final class LoadMoreHelper {

    private LoadMoreHelper() {
    }

    /** Asked for the next page when a list reaches its end. */
    public interface Listener {
        /** True when loading started. */
        boolean loadMore();
    }
}
