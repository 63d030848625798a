package com.lormevio.accounting.utils;

/** Addresses of the app's server. */
public final class AppConstants {

    /** The setting that points the app at another server (the stand-in sets it). */
    public static final String SERVER_PROPERTY = "jz.server";
    private static final String PRODUCTION_SERVER = "https://api.example";

    /** The page of the bookkeeping challenge. */
    public static String bonusesUrl = getHttpDomain() + "/app/bonuses/index.html";

    private AppConstants() {
    }

    /** The server's base address, without a trailing slash. */
    public static String getHttpDomain() {
        return System.getProperty(SERVER_PROPERTY, PRODUCTION_SERVER);
    }
}
