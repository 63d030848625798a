package cn.ixdania.admobgensdk.entity;

import android.content.Context;

// 类说明：AdMob展示控制器: tells the house network that an ad was asked for at a location
public interface IADMobGenShowAdController {
    void loadAdMobShowAd(Context context, String location);
}
