/*
 * Handles the Toutiao draw-feed load result by taking only the first ad. It copies that ad's
 * interaction type into the host information object when that object is an ADMobGenInformationImp,
 * and hands a new FeedInformationView to the callback.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.biz.entity.information.ADMobGenInformationImp;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.toutiao.feed.FeedInformationView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

import java.util.List;

public class DrawFeedLoadListener implements TTAdNative.DrawFeedAdListener {

    private IADMobGenInformationAdCallBack callback;
    private IADMobGenAd ad;


    public DrawFeedLoadListener(IADMobGenAd ad, IADMobGenInformationAdCallBack callback) {
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void onError(int code, String message) {
        if (isCallbackAttached()) {
            callback.onADFailed(message);
        }
    }

    @Override
    public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {

        // With no callback, the result is dropped without any report.
        if (callback == null) {
            return;
        }

        if (ads == null || ads.isEmpty()) {
            callback.onADFailed("empty information data");
            return;
        }

        // Any ads after the first are ignored.
        TTDrawFeedAd ad = ads.get(0);

        if (ad == null) {
            callback.onADFailed("empty information data");
            return;
        }

        if (callback.getIadMobGenInformation() instanceof ADMobGenInformationImp) {
            ((ADMobGenInformationImp) callback.getIadMobGenInformation()).setInformationAdType(ad.getInteractionType());
        }
        // Delivered even when the view's constructor checks failed and left it without a
        // container.
        FeedInformationView view = new FeedInformationView(ad, callback);

        callback.onADReceiv(view);
    }

    public boolean isCallbackAttached() {
        return callback != null;
    }
}
