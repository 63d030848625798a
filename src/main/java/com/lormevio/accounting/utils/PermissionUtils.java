package com.lormevio.accounting.utils;

/** A value that may be absent, as the data services hand it on (e.g. a user's privilege config). */
public class PermissionUtils<T> {

    private final T value;

    public PermissionUtils(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    /** The value, or null when absent. */
    public T get() {
        return value;
    }
}
