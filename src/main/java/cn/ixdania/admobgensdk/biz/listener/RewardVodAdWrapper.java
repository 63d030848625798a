/*
 * Relays rewarded-video callbacks from a platform to the ADMobGenRewardVod object's listener.
 * Success, display and click are each reported at most once per wrapper. Cached, reward,
 * completion and close events are only forwarded. Each forward is skipped once the reward object
 * is cleared or destroyed, or has no listener.
 */
package cn.ixdania.admobgensdk.biz.listener;

import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdCallBack;

import java.lang.ref.WeakReference;

public class RewardVodAdWrapper implements IADMobGenRewardVodAdCallBack {
    protected String adPosId;
    /**
     * Set on the first receive and never cleared here, so later receives do not report success
     * again.
     */
    protected boolean received;
    private String sdkName;
    private WeakReference<ADMobGenRewardVod> vodRef;
    private IADMobGenConfiguration configuration;
    private boolean clickReported;
    private boolean exposureReported;

    public RewardVodAdWrapper(ADMobGenRewardVod rewardVod, IADMobGenConfiguration configuration) {
        vodRef = new WeakReference<>(rewardVod);
        this.configuration = configuration;
        if (configuration != null) this.sdkName = configuration.getSdkName();
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    @Override
    public void onADFailed(String error) {
        if (hasListener()) {
            // The failure text is prefixed with sdkName and an underscore, as in the base wrapper.
            vodRef.get().getListener().onADFailed(sdkName + "_" + error);
        }
    }

    @Override
    public void onADReceiv(IADMobGenRewardVod reward) {
        if (!received) {
            AdReporter.report(sdkName,adPosId,"success");
        }
        received = true;
        if (hasListener()) {
            vodRef.get().getListener().onADReceiv(reward);
        }
    }

    @Override
    public void onVideoCached(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            vodRef.get().getListener().onVideoCached(rewardVod);
        }
    }

    @Override
    public void onADExposure(IADMobGenRewardVod rewardVod) {
        // The listener is called before the one-time display report. No exposure record is stored
        // for this ad type.
        if (hasListener()) {
            vodRef.get().getListener().onADExposure(rewardVod);
        }
        if (!exposureReported) {
            AdReporter.report(sdkName, adPosId, "display");
            exposureReported = true;
        }
    }

    @Override
    public void onADClick(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            vodRef.get().getListener().onADClick(rewardVod);
        }
        // Click reporting follows the same once-per-wrapper rule, after forwarding.
        if(!clickReported){
            AdReporter.report(sdkName,adPosId,"click");
            clickReported = true;
        }
    }


    @Override
    public void onReward(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            vodRef.get().getListener().onReward(rewardVod);
        }
    }

    @Override
    public void onVideoComplete(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            vodRef.get().getListener().onVideoComplete(rewardVod);
        }
    }

    @Override
    public void onADClose(IADMobGenRewardVod rewardVod) {
        if (hasListener()) {
            vodRef.get().getListener().onADClose(rewardVod);
        }
    }

    public boolean hasListener() {
        // isAlive runs first, so the listener lookup is skipped on a cleared reference or a
        // destroyed ad.
        return isAlive() && vodRef.get().getListener() != null;
    }

    public boolean isAlive() {
        return vodRef != null && vodRef.get() != null && !vodRef.get().isDestroy();
    }
}
