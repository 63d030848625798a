/*
 * Events of a reward video load and play reported by a platform; each one except failure names the
 * reward video it concerns.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

// 类说明：奖励视频回调, from a platform to the SDK
public interface IADMobGenRewardVodAdCallBack {
    void onADFailed(String error);

    void onADReceiv(IADMobGenRewardVod rewardVod);

    void onVideoCached(IADMobGenRewardVod rewardVod);

    void onADExposure(IADMobGenRewardVod rewardVod);

    void onADClick(IADMobGenRewardVod rewardVod);

    /**
     * The Toutiao reward video sends this only for a verified reward.
     */
    void onReward(IADMobGenRewardVod rewardVod);

    void onVideoComplete(IADMobGenRewardVod rewardVod);

    void onADClose(IADMobGenRewardVod rewardVod);
}
