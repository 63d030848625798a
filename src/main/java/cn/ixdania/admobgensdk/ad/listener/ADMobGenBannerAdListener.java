/*
 * Banner callbacks: the shared ones plus a report that the banner was shown.
 */
package cn.ixdania.admobgensdk.ad.listener;

// 类说明：横幅广告回调
public interface ADMobGenBannerAdListener extends ADMobGenAdListener {
    void onADExposure();
}
