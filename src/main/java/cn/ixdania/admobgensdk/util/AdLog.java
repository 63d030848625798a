/*
 * Sends every SDK message to the debug log under one shared tag.
 */
package cn.ixdania.admobgensdk.util;

import android.util.Log;

// 类说明：SDK日志
public final class AdLog {
    private AdLog() {
    }

    public static void log(String message) {
        Log.d("ADMobGen", message);
    }
}
