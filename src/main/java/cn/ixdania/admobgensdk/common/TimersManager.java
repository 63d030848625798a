/*
 * Creates one WebView from the SDK context so that resumeTimes can call resumeTimers on it; those
 * timers are shared by all WebViews in the process.
 */
package cn.ixdania.admobgensdk.common;

import android.webkit.WebView;

public class TimersManager {

    private static TimersManager sInstance;
    private WebView webView = null;


    public static TimersManager instance() {
        if (sInstance == null) {
            synchronized (TimersManager.class) {
                if (sInstance == null) {
                    sInstance = new TimersManager();
                }
            }
        }
        return sInstance;
    }

    private TimersManager() {
        // Needs initSdk to have run first, because getAdMobSdkContext throws while no context is
        // stored.
        webView = new WebView(ADMobGenSDK.instance().getAdMobSdkContext());
    }

    public void resumeTimes() {
        if (webView != null) {
            try {
                webView.resumeTimers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
