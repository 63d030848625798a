/*
 * Drives one splash slot whose container and AdmAd persist across calls. createSplashContainer
 * lazily builds a full-size SplashAdapter as the container. loadAd swaps in a fresh STARTUP AdmAd
 * and starts a splash load reported to a SplashLoadListener. destroyAd releases the AdmAd and
 * tears down the container when it is a SplashAdapter. loadAd itself neither attaches nor detaches
 * any views.
 */
package cn.ixdania.admobgensdk.admob.splash;

import zalverio.library.business.AdmAd;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.admob.adapter.SplashAdapter;
import cn.ixdania.admobgensdk.admob.listener.SplashLoadListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;

public class ADMobGenSplashAdControllerImp implements IADMobGenSplashAdController {

    private RelativeLayout splashContainer;
    private AdmAd admAd;

    @Override
    public RelativeLayout createSplashContainer(IADMobGenAd ad) {
        if (ad != null && !ad.isDestroy()) {
            if (splashContainer == null) {
                splashContainer = new SplashAdapter(ad.getActivity());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                splashContainer.setLayoutParams(layoutParams);
                // The empty listener makes the container clickable, so taps on it are consumed
                // rather than passed to views behind it.
                splashContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return splashContainer;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, RelativeLayout adContainer, IADMobGenConfiguration configuration, ADMobGenSplashAdListener listener,View skipView) {
        if (adContainer == null) {
            return false;
        }
        // Any caller container replaces the cached one, even a plain RelativeLayout. In that case
        // destroyAd later skips the adapter teardown.
        if (adContainer != splashContainer) {
            splashContainer = adContainer;
        }
        // These checks come after the container swap, so a rejected load keeps the supplied
        // container cached. The previous AdmAd stays alive until the next successful load or
        // destroyAd.
        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        // Each load releases the previous AdmAd and creates a new one. The same instance goes to the
        // listener and is released by destroyAd.
        if (admAd != null) {
            admAd.onDestroy();
        }
        admAd = new AdmAd(ad.getActivity(), "STARTUP");
        admAd.loadSplashAd(new SplashLoadListener(admAd,ad,splashContainer,listener));
        return true;
    }

    @Override
    public void destroyAd() {
        if (admAd != null) {
            admAd.onDestroy();
            admAd = null;
        }
        if(splashContainer!=null){
            // Only a SplashAdapter gets the destroy teardown. The container reference itself stays
            // cached for later loads.
            if(splashContainer instanceof  SplashAdapter){
                SplashAdapter adAdapter = (SplashAdapter) splashContainer;
                adAdapter.destroy();
            }
        }
    }
}
