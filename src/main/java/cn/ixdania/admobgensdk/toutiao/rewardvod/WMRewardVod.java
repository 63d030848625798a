/*
 * Wraps a Toutiao reward video: setTTRewardVideoAd stores the ad and forwards its show, bar click,
 * close, completion and verified reward to the callback, each naming this wrapper; showRewardVod
 * then plays it.
 */
package cn.ixdania.admobgensdk.toutiao.rewardvod;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/** A Toutiao reward video: its show, click, reward, end and close reach the callback. */
public class WMRewardVod implements IADMobGenRewardVod {
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Both arguments must be non-null: the ad is used at once and the callback on each event.
     */
    public void setTTRewardVideoAd(TTRewardVideoAd ad, final IADMobGenRewardVodAdCallBack callback) {
        this.rewardVideoAd = ad;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onADExposure(WMRewardVod.this);
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onADClick(WMRewardVod.this);
            }

            @Override
            public void onAdClose() {
                callback.onADClose(WMRewardVod.this);
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete(WMRewardVod.this);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // An unverified reward sends nothing; the amount and name are not passed on.
                if (rewardVerify) {
                    callback.onReward(WMRewardVod.this);
                }
            }
        });
    }

    @Override
    public void showRewardVod(Activity activity) {
        // Before setTTRewardVideoAd, showing does nothing.
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }
}
