package cn.ixdania.admobgensdk.entity;

import android.view.View;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;

// 类说明：开屏广告控制器, one per platform
public interface IADMobGenSplashAdController {
    RelativeLayout createSplashContainer(IADMobGenAd ad);

    /**
     * False when the load could not start; otherwise the result comes to the listener.
     */
    boolean loadAd(IADMobGenAd ad, RelativeLayout container, IADMobGenConfiguration configuration,
                   ADMobGenSplashAdListener listener, View skipView);

    void destroyAd();
}
