/*
 * Starts Toutiao feed loads for native ads and collects release callbacks: each load's
 * NativeFeedLoadListener is given this controller, so it can register callbacks with
 * addDestroyListener, and destroyAd releases and empties that list.
 */
package cn.ixdania.admobgensdk.toutiao.nativead;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.NativeFeedLoadListener;
import cn.ixdania.admobgensdk.toutiao.listener.ReleasableCallback;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.ArrayList;
import java.util.List;

/** Asks Toutiao for count feed ads at the native ad's image size; destroyAd releases what the ads hold. */
public class ADMobGenNativeAdControllerImp implements IADMobGenNativeAdController {
    /**
     * Filled across loads; one destroyAd releases callbacks from every earlier load.
     */
    private final List<ReleasableCallback> destroyListeners = new ArrayList<>();

    @Override
    public boolean loadAd(int count, IADMobGenAd ad, IADMobGenConfiguration configuration, ADMobGenNativeListener listener) {
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        // count is passed through unchecked, e.g. 3 asks Toutiao for three ads in one request.
        AdSlot.Builder slot = new AdSlot.Builder().setCodeId(configuration.getNativeId()).setAdCount(count);
        // Only an ADMobGenNative gives an image size; for other ads the size stays unset.
        if (ad instanceof ADMobGenNative) {
            slot.setImageAcceptedSize(((ADMobGenNative) ad).getAdImageWidth(), ((ADMobGenNative) ad).getAdImageHeight());
        }
        SdkInitImp.getAdManager().createAdNative(ad.getActivity()).loadFeedAd(slot.build(),
                new NativeFeedLoadListener(listener, ad, this));
        return true;
    }

    public void addDestroyListener(ReleasableCallback callback) {
        destroyListeners.add(callback);
    }

    @Override
    public void destroyAd() {
        for (ReleasableCallback callback : destroyListeners) {
            callback.release();
        }
        // Emptied so a second destroyAd releases nothing twice.
        destroyListeners.clear();
    }
}
