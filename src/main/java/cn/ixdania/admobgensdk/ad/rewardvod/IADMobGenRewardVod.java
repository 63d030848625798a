package cn.ixdania.admobgensdk.ad.rewardvod;

/**
 * One loaded reward video, handed to the listener; each platform implements it.
 */
public interface IADMobGenRewardVod {
}
