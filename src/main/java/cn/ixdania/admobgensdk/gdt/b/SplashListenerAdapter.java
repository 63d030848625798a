/*
 * Adapts Tencent splash events to the SDK splash listener. Presenting the ad is reported as
 * received, dismissal as close, and no-ad as a failure with the error's message, while click and
 * exposure pass straight through. Countdown ticks are ignored, and every call is dropped when the
 * listener is null.
 */
package cn.ixdania.admobgensdk.gdt.b;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashListenerAdapter implements SplashADListener {

    private final ADMobGenSplashAdListener listener;

    public SplashListenerAdapter(ADMobGenSplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADDismissed() {
        if (hasListener()) {
            listener.onAdClose();
        }
    }

    @Override
    public void onNoAD(AdError error) {
        if (hasListener()) {
            listener.onADFailed(error.getErrorMsg());
        }
    }

    @Override
    public void onADPresent() {
        if (hasListener()) {
            listener.onADReceiv();
        }
    }

    @Override
    public void onADClicked() {
        if (hasListener()) {
            listener.onADClick();
        }
    }

    /**
     * The remaining time is not forwarded, so the SDK listener never sees the countdown.
     */
    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onADExposure() {
        if (hasListener()) {
            listener.onADExposure();
        }
    }

    public boolean hasListener() {
        return listener != null;
    }
}
