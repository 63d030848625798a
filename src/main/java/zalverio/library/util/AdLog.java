/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package zalverio.library.util;

import android.util.Log;

/** The house network's log. */
public final class AdLog {
    private AdLog() {
    }

    public static void info(String message) {
        Log.i("zalverio", message);
    }
}
