package com.lormevio.accounting;

/** Switches of debug builds; all off in a release. */
public final class BuildConfigFlags {

    public static boolean DEBUG = false;
    /** Lets screens that need a signed-in user open without one. */
    public static boolean skipLoginCheck = false;

    private BuildConfigFlags() {
    }
}
