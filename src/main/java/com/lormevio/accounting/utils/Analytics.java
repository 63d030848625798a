package com.lormevio.accounting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevio.accounting.jz.JZApp;

/**
 * Counts usage events on the device (file "analytics": a count per event id and label, the
 * user the counts belong to, and the last exit time). Sending them to an analytics service is
 * outside this app.
 */
public final class Analytics {

    private Analytics() {
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    public static void onEvent(Context context, String eventId, String label) {
        SharedPreferences store = store(context);
        String key = eventId + "|" + label;
        store.edit().putInt(key, store.getInt(key, 0) + 1).apply();
    }

    public static void onEvent(Context context, String eventId, String label, String key, String value) {
        onEvent(context, eventId, label + "|" + key + "=" + value);
    }

    public static void initUser(Context context) {
        store(context).edit().putString("userId", JZApp.getCurrentUserId()).apply();
    }

    public static void onExit(Context context) {
        store(context).edit().putLong("exitTime", System.currentTimeMillis()).apply();
    }
}
