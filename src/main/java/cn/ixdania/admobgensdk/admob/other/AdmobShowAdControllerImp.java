package cn.ixdania.admobgensdk.admob.other;

import android.content.Context;

import cn.ixdania.admobgensdk.entity.IADMobGenShowAdController;

import zalverio.library.business.AdmAd;

/**
 * Tells the house network that an ad was asked for at a location ("startup", "flow").
 */
public class AdmobShowAdControllerImp implements IADMobGenShowAdController {
    @Override
    public void loadAdMobShowAd(Context context, String location) {
        AdmAd.recordShow(location);
    }
}
