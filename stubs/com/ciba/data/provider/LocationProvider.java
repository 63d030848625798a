package com.ciba.data.provider;

/** Stand-in for the house network's support library: there is no location to read, so refresh finds none. */
public class LocationProvider {
    private static final LocationProvider INSTANCE = new LocationProvider();

    public static LocationProvider getInstance() {
        return INSTANCE;
    }

    public void refresh() {
    }
}
