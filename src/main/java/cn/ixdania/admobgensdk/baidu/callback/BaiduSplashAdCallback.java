/*
 * Forwards Baidu splash events to the SDK splash listener: presentation becomes a receive followed
 * by an exposure, dismissal becomes close, and failure and click pass straight through; a null
 * listener turns every event into a no-op.
 */
package cn.ixdania.admobgensdk.baidu.callback;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;

import com.baidu.mobads.SplashAdListener;

public class BaiduSplashAdCallback implements SplashAdListener {
    private final ADMobGenSplashAdListener listener;

    public BaiduSplashAdCallback(ADMobGenSplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdPresent() {
        // One presentation event yields two listener calls, receipt before exposure.
        if (canCallBack()) {
            listener.onADReceiv();
            listener.onADExposure();
        }
    }

    @Override
    public void onAdDismissed() {
        if (canCallBack()) {
            listener.onAdClose();
        }
    }

    @Override
    public void onAdFailed(String reason) {
        if (canCallBack()) {
            listener.onADFailed(reason);
        }
    }

    @Override
    public void onAdClick() {
        if (canCallBack()) {
            listener.onADClick();
        }
    }

    public boolean canCallBack() {
        return listener != null;
    }
}
