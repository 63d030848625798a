/*
 * Bridges Toutiao reward-video loading to the host callback through a single WMRewardVod created
 * per listener. On load, the SDK ad and the callback are stored in that wrapper before it is
 * delivered. The cached event hands over the same wrapper, whether or not a load has filled it.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;
import cn.ixdania.admobgensdk.toutiao.rewardvod.WMRewardVod;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVodLoadListener implements TTAdNative.RewardVideoAdListener {


    private final WMRewardVod rewardVod;
    private final IADMobGenRewardVodAdCallBack callback;
    private final IADMobGenAd ad;

    public RewardVodLoadListener(IADMobGenAd ad, IADMobGenRewardVodAdCallBack callback) {
        this.ad = ad;
        this.callback = callback;
        rewardVod = new WMRewardVod();
    }

    @Override
    public void onError(int code, String message) {
        if (callback != null) {
            callback.onADFailed(message);
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
        if (callback != null) {
            if (ttRewardVideoAd != null) {
                rewardVod.setTTRewardVideoAd(ttRewardVideoAd, callback);
                callback.onADReceiv(rewardVod);
            } else {
                // A null ad, when a callback is present, is reported as a load failure.
                callback.onADFailed("load ad failed");
            }
        }
    }

    @Override
    public void onRewardVideoCached() {
        if (callback != null) {
            callback.onVideoCached(rewardVod);
        }
    }
}
