/*
 * Handles a Toutiao feed load result by using only the first ad, then picks the view wrapper from
 * that ad's image mode. Mode 5 goes to FeedInformationView and every other mode to
 * ToutiaoInformationAdView.
 */
package cn.ixdania.admobgensdk.toutiao.listener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.biz.entity.information.ADMobGenInformationImp;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.toutiao.feed.FeedInformationView;
import cn.ixdania.admobgensdk.toutiao.feed.ToutiaoInformationAdView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.List;

public class FeedLoadListener implements TTAdNative.FeedAdListener {

    private IADMobGenInformationAdCallBack callback;
    private IADMobGenAd ad;

    public FeedLoadListener(IADMobGenAd ad, IADMobGenInformationAdCallBack callback) {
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
    public void onFeedAdLoad(List<TTFeedAd> list) {
        // With no callback, the result is dropped silently; an empty list or a null first ad is
        // reported as a failure.
        if (callback == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            callback.onADFailed("empty information data");
            return;
        }
        TTFeedAd ad = list.get(0);
        if (ad == null) {
            callback.onADFailed("empty information data");
            return;
        }

        // Copied before the view is built, so the type is already set on the information object
        // when onADReceiv runs.
        if (callback.getIadMobGenInformation() instanceof ADMobGenInformationImp) {
            ((ADMobGenInformationImp) callback.getIadMobGenInformation()).setInformationAdType(ad.getInteractionType());
        }

        // 视频类型使用视频信息流视图
        if (5 == ad.getImageMode()) {
            FeedInformationView view = new FeedInformationView(ad, callback);
            callback.onADReceiv(view);
        } else {
            ToutiaoInformationAdView view = new ToutiaoInformationAdView(ad, callback);
            callback.onADReceiv(view);
        }
    }

    public boolean isCallbackAttached() {
        return callback != null;
    }
}
