/*
 * Starts a rewarded video load. After checking the ad and the configuration, it builds a
 * RewardVideoAD from the application context, the app id and the reward video id. It links that
 * object to a fresh GDTRewardVod wrapper, which is also handed to the listener adapter together
 * with the callback.
 */
package cn.ixdania.admobgensdk.gdt.rewardvod;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.gdt.b.RewardVodListenerAdapter;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class ADMobGenRewardVodAdControllerImp implements IADMobGenRewardVodAdController {
    private RewardVideoAD rewardVodAd;//激励视频

    @Override
    public boolean loadAd(IADMobGenAd iadMobGenAd, IADMobGenConfiguration iadMobGenConfiguration, IADMobGenRewardVodAdCallBack callBack) {
        if (iadMobGenAd == null || iadMobGenAd.isDestroy() || iadMobGenConfiguration == null) {
            return false;
        }
        GDTRewardVod rewardVod = new GDTRewardVod();
        rewardVodAd = new RewardVideoAD(iadMobGenAd.getApplicationContext(),
                iadMobGenConfiguration.getAppId(), iadMobGenConfiguration.getRewardVodId(),
                new RewardVodListenerAdapter(rewardVod, callBack));
        // The wrapper is linked before loadAD, so it already holds the SDK object when the request
        // starts.
        rewardVod.setRewardVideoAD(rewardVodAd);
        rewardVodAd.loadAD();
        return true;
    }

    @Override
    public void destroyAd() {

    }
}
