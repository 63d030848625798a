/*
 * Reports whether the device has a connected network, read from the Android connectivity service
 * through the SDK's stored context.
 */
package cn.ixdania.admobgensdk.biz.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** False before init or without a connected network. */
    public static boolean isConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) ADMobGenSDK.instance().getAdMobSdkContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service and no active network both end as false below.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any exception on the way counts as offline.
            return false;
        }
    }
}
