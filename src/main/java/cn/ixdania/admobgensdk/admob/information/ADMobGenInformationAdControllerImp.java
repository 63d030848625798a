/*
 * Each loadAd call creates its own AdmAd for the activity, keeps it in a list and starts a
 * banner-data load whose outcome an InformationLoadListener passes to the callback. destroyAd
 * calls onDestroy on every kept AdmAd and then empties the list.
 */
package cn.ixdania.admobgensdk.admob.information;

import zalverio.library.business.AdmAd;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.admob.listener.InformationLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;

import java.util.ArrayList;
import java.util.List;

/** Loads the house network's information ad (slot "INFORMATION"); destroyAd releases every load's AdmAd. */
public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {
    private final List<AdmAd> admAds = new ArrayList<>();

    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenInformationAdCallBack callBack) {
        // False means no load was started, which makes the chain loader move on to the next
        // platform.
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        AdmAd admAd = new AdmAd(ad.getActivity(), "INFORMATION");
        admAds.add(admAd);
        admAd.loadBannerData(new InformationLoadListener(admAd, callBack));
        // True only means the request went out; the ad or its failure arrives later through the
        // listener.
        return true;
    }

    @Override
    public void destroyAd() {
        for (AdmAd admAd : admAds) {
            admAd.onDestroy();
        }
        admAds.clear();
    }
}
