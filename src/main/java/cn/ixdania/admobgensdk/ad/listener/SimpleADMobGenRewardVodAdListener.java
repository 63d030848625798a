/*
 * Reward video callbacks as an adapter: each shared and per-video callback has an empty body, so a
 * subclass overrides only the events it handles, such as the reward or the close.
 */
package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

/**
 * 奖励视频回调: every callback is empty, so an app overrides only those it needs.
 */
public abstract class SimpleADMobGenRewardVodAdListener implements ADMobGenAdListener {
    @Override
    public void onADFailed(String error) {
    }

    @Override
    public void onADReceiv() {
    }

    @Override
    public void onADClick() {
    }

    @Override
    public void onAdClose() {
    }

    /**
     * The IADMobGenRewardVod handed here is the one the app calls showRewardVod on.
     */
    public void onADReceiv(IADMobGenRewardVod rewardVod) {
    }

    public void onVideoCached(IADMobGenRewardVod rewardVod) {
    }

    public void onADExposure(IADMobGenRewardVod rewardVod) {
    }

    public void onADClick(IADMobGenRewardVod rewardVod) {
    }

    public void onReward(IADMobGenRewardVod rewardVod) {
    }

    public void onVideoComplete(IADMobGenRewardVod rewardVod) {
    }

    public void onADClose(IADMobGenRewardVod rewardVod) {
    }
}
