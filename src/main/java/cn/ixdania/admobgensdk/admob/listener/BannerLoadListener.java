/*
 * Turns banner load results into listener calls. Success with data reports receipt and then hands
 * the data to the banner view, while failure or null data reports a failure message.
 */
package cn.ixdania.admobgensdk.admob.listener;

import zalverio.library.bean.AdmAdBean;
import zalverio.library.event.AdLoadListener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.admob.adapter.BannerAdapter;

public class BannerLoadListener implements AdLoadListener {
    private final BannerAdapter bannerView;
    private final ADMobGenBannerAdListener listener;

    /**
     * The ad argument is accepted but not stored.
     */
    public BannerLoadListener(IADMobGenAd ad,BannerAdapter bannerView, ADMobGenBannerAdListener listener) {
        this.bannerView = bannerView;
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    @Override
    public void onSuccess(AdmAdBean data) {
        // With no listener, a successful load does nothing, so the banner view is not shown
        // either.
        if (hasListener()) {
            if (data == null) {
                listener.onADFailed("get ad empty!!");
                return;
            }
            listener.onADReceiv();
            if (bannerView != null) {
                bannerView.showAd(data);
            }
        }
    }

    @Override
    public void onFailed() {
        if (hasListener()) {
            listener.onADFailed("get ad failed");
        }
    }
}
