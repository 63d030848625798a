/*
 * Reads the host app's package name and version name from the given Context.
 */
package cn.ixdania.admobgensdk.util;

import android.content.Context;

public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Null when the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }
}
