/*
 * Contract for one platform to start a reward video load reporting to the callback, and to release
 * it.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;

// 类说明：奖励视频控制器, one per platform
public interface IADMobGenRewardVodAdController {
    boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenRewardVodAdCallBack callBack);

    void destroyAd();
}
