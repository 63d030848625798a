/*
 * Starts a Toutiao reward video request with the configured id and an orientation taken from the
 * ad, handing results to a new RewardVodLoadListener each time, so no state stays in the
 * controller.
 */
package cn.ixdania.admobgensdk.toutiao.rewardvod;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.RewardVodLoadListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;

/** Asks Toutiao for a reward video in the activity's orientation. */
public class ADMobGenRewardVodAdControllerImp implements IADMobGenRewardVodAdController {
    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenRewardVodAdCallBack callBack) {
        // False without a live ad or configuration, before Toutiao is asked.
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        // Only an ADMobGenRewardVod that reports horizontal gets HORIZONTAL; any other ad,
        // including other IADMobGenAd types, loads VERTICAL.
        boolean horizontal = ad instanceof ADMobGenRewardVod && ((ADMobGenRewardVod) ad).isHorizontal();
        AdSlot slot = new AdSlot.Builder().setCodeId(configuration.getRewardVodId())
                .setOrientation(horizontal ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL).build();
        SdkInitImp.getAdManager().createAdNative(ad.getActivity()).loadRewardVideoAd(slot, new RewardVodLoadListener(ad, callBack));
        return true;
    }

    /** Nothing is kept between loads. */
    @Override
    public void destroyAd() {
    }
}
