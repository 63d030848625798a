/*
 * Contract for one platform's banner loading: make a container, load into it, then release.
 */
package cn.ixdania.admobgensdk.entity;

import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;

// 类说明：横幅广告控制器, one per platform
public interface IADMobGenBannerAdController {
    RelativeLayout createBannerContainer(IADMobGenAd ad);

    /**
     * In the Toutiao implementation, false means the inputs were unusable and nothing was
     * requested.
     */
    boolean loadAd(IADMobGenAd ad, RelativeLayout container, IADMobGenConfiguration configuration,
                   ADMobGenBannerAdListener listener);

    void destroyAd();
}
