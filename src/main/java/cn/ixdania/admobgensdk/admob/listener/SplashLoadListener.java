/*
 * Turns splash load results into listener calls and shows the ad. On success with data it reports
 * receipt. Then, if the container is a SplashAdapter, it wires in the library ad, the splash view
 * and the listener before showing the data. A failure or null data reports a failure message.
 */
package cn.ixdania.admobgensdk.admob.listener;

import zalverio.library.bean.GetHomeAd;
import zalverio.library.business.AdmAd;
import zalverio.library.event.SplashAdLoadListener;

import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.admob.adapter.SplashAdapter;

public class SplashLoadListener implements SplashAdLoadListener {
    private final ADMobGenSplashAdListener listener;
    private final RelativeLayout container;
    private final IADMobGenAd ad;
    private final AdmAd admAd;

    public SplashLoadListener(AdmAd admAd, IADMobGenAd ad, RelativeLayout container, ADMobGenSplashAdListener listener) {
        this.admAd = admAd;
        this.ad = ad;
        this.container = container;
        this.listener = listener;
    }

    public boolean hasListener() {
        return listener != null;
    }


    @Override
    public void onSuccess(GetHomeAd data) {
        // With no listener, nothing is shown even when data arrived.
        if (hasListener()) {
            if (data == null) {
                listener.onADFailed("get ad empty!!");
                return;
            }
            listener.onADReceiv();
            // Any other container type still gets onADReceiv but nothing is shown. The null check
            // is already covered by instanceof, which is false for null.
            if (container != null && container instanceof SplashAdapter) {
                SplashAdapter adapter = (SplashAdapter) container;
                adapter.setAdmAd(admAd);
                // This cast requires ad to be an ADMobGenSplashView; any other IADMobGenAd throws
                // ClassCastException here.
                adapter.setAdMobGenAd((ADMobGenSplashView) ad);
                adapter.setAdMobGenAdListener(listener);
                adapter.showAd(data);
            }
        }
    }

    @Override
    public void onFailed() {
        if (hasListener()) {
            listener.onADFailed("get ad failed!!");
        }
    }
}
