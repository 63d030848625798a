/*
 * Starts a Toutiao feed request for a single ad with the configured native id; a new
 * FeedLoadListener per load carries the ad and callback, so the controller keeps no state.
 */
package cn.ixdania.admobgensdk.toutiao.information;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.FeedLoadListener;

import com.bytedance.sdk.openadsdk.AdSlot;

/** Asks Toutiao for one feed ad; FeedLoadListener hands it on as an information view. */
public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {
    @Override
    public boolean loadAd(IADMobGenAd ad, IADMobGenConfiguration configuration, IADMobGenInformationAdCallBack callBack) {
        // False without a live ad or a configuration; then Toutiao is never asked and no listener
        // is made for the callback.
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        AdSlot slot = new AdSlot.Builder().setCodeId(configuration.getNativeId()).setAdCount(1).build();
        SdkInitImp.getAdManager().createAdNative(ad.getActivity()).loadFeedAd(slot, new FeedLoadListener(ad, callBack));
        return true;
    }

    /** Nothing is kept between loads. */
    @Override
    public void destroyAd() {
    }
}
