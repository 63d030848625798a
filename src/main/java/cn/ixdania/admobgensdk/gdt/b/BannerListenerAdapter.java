/*
 * Translates the Tencent banner listener callbacks into the SDK's banner listener. No-ad becomes a
 * failure carrying the error's message, and receive, exposure, close and click map one to one.
 * Leaving the application and opening or closing the overlay are not forwarded. Every call is
 * skipped when no listener was given.
 */
package cn.ixdania.admobgensdk.gdt.b;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;

import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.comm.util.AdError;

public class BannerListenerAdapter implements BannerADListener {

    private final ADMobGenBannerAdListener listener;

    public BannerListenerAdapter(ADMobGenBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNoAD(AdError error) {
        if (listener != null) {
            listener.onADFailed(error.getErrorMsg());
        }
    }

    @Override
    public void onADReceiv() {
        if (listener != null) {
            listener.onADReceiv();
        }
    }

    @Override
    public void onADExposure() {
        if (listener != null) {
            listener.onADExposure();
        }
    }

    @Override
    public void onADClosed() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void onADClicked() {
        if (listener != null) {
            listener.onADClick();
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }
}
