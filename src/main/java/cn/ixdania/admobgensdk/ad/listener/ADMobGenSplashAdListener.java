/*
 * Splash callbacks: the shared ones plus a report that the splash ad was shown.
 */
package cn.ixdania.admobgensdk.ad.listener;

// 类说明：开屏广告回调
public interface ADMobGenSplashAdListener extends ADMobGenAdListener {
    void onADExposure();
}
