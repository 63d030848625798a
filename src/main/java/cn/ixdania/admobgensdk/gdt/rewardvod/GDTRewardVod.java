/*
 * Wraps a GDT reward video and refuses to show it until onADLoad has marked it loaded.
 */
package cn.ixdania.admobgensdk.gdt.rewardvod;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.rewardvod.IADMobGenRewardVod;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

/** A GDT reward video: it can be shown once it is loaded. */
public class GDTRewardVod implements IADMobGenRewardVod {
    private RewardVideoAD rewardVideoAD;
    private boolean loaded;

    public void setRewardVideoAD(RewardVideoAD rewardVideoAD) {
        this.rewardVideoAD = rewardVideoAD;
    }

    public void onADLoad() {
        loaded = true;
    }

    @Override
    public void showRewardVod(Activity activity) {
        // Showing before onADLoad or before the GDT object is set does nothing and raises no
        // error.
        if (loaded && rewardVideoAD != null) {
            rewardVideoAD.showAD(activity);
        }
    }
}
