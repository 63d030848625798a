/*
 * Installs one app-wide Picasso instance; the flag, set under the class lock, makes every later
 * init call a no-op.
 */
package com.lormevio.accounting.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** Sets up the app-wide Picasso once, when the app starts. */
public final class ImageLoaderSetup {

    private static boolean initialized;

    private ImageLoaderSetup() {
    }

    public static synchronized void init(Context context) {
        if (!initialized) {
            // Builds on the application context, so the long-lived singleton holds no activity.
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext()).build());
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
