/*
 * Wraps every non-null ad of a Toutiao feed load result in a ToutiaoNativeAd. Each wrapper shares
 * this listener's host ad, controller and native listener, and the whole list is delivered in one
 * onADReceiv call.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;
import cn.ixdania.admobgensdk.toutiao.feed.ToutiaoNativeAd;
import cn.ixdania.admobgensdk.toutiao.nativead.ADMobGenNativeAdControllerImp;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;

public class NativeFeedLoadListener implements TTAdNative.FeedAdListener {

    private ADMobGenNativeListener listener;
    private final ADMobGenNativeAdControllerImp controller;
    private final IADMobGenAd ad;

    public NativeFeedLoadListener(ADMobGenNativeListener listener, IADMobGenAd ad, ADMobGenNativeAdControllerImp controller) {
        this.listener = listener;
        this.ad = ad;
        this.controller = controller;
    }

    @Override
    public void onError(int errorCode, String message) {
        if (isListenerAttached()) {
            listener.onADFailed(message);
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> ads) {
        // A null or empty result becomes a failure, reported only when a listener is attached.
        if (ads == null || ads.isEmpty()) {
            if (isListenerAttached()) {
                listener.onADFailed("empty information data");
            }
            return;
        }

        // Without a listener, nothing is built and the SDK's list is left untouched.
        if (isListenerAttached()) {
            List<IADMobGenNativeAd> cacheAdList = new ArrayList<>();
            for (int i = 0; i < ads.size(); i++) {
                TTFeedAd ttFeedAd = ads.get(i);
                // Null entries are skipped, so if every entry is null an empty list is still
                // delivered as a success.
                if (ttFeedAd != null) {
                    ToutiaoNativeAd mobGenNativeAd = new ToutiaoNativeAd(ttFeedAd, ad, controller, listener);
                    cacheAdList.add(mobGenNativeAd);
                }
            }
            // The SDK's list is cleared after wrapping and before delivery; the delivered list is
            // a separate ArrayList.
            ads.clear();
            listener.onADReceiv(cacheAdList);
        }
    }

    public boolean isListenerAttached() {
        return listener != null;
    }
}
