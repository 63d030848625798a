package com.lormevio.accounting.utils;

import android.support.v4.app.NotificationManagerCompat;

import com.lormevio.accounting.jz.JZApp;

public final class NotificationUtils {

    private NotificationUtils() {
    }

    /** Whether the user lets the app post notifications. */
    public static boolean isEnabled() {
        return NotificationManagerCompat.from(JZApp.getContext()).areNotificationsEnabled();
    }
}
