package cn.ixdania.admobgensdk.ad.rewardvod;

import android.app.Activity;

/**
 * One loaded reward video, handed to the listener; each platform implements it.
 */
public interface IADMobGenRewardVod {
    /** Plays the video over the activity; what follows reaches the ad's listener. */
    void showRewardVod(Activity activity);
}
