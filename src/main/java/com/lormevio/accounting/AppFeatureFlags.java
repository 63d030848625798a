package com.lormevio.accounting;

/** Features of this build; the settings screen lists these fields in its build info. */
public final class AppFeatureFlags {

    /** A build for a store's first publication shows its own splash during the first days. */
    public static boolean firstPublish = false;
    /** Hides signing in and binding through WeChat and QQ. */
    public static boolean hideThirdPartyLogin = false;

    private AppFeatureFlags() {
    }
}
