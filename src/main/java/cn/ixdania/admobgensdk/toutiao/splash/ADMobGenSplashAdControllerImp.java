/*
 * Runs Toutiao splash loads: createSplashContainer makes one full-size container per controller,
 * and loadAd keeps the container it is given and a new SplashLoadListener, then asks Toutiao with
 * the configured splash id. destroyAd releases the listener's tip dialog and drops it; the
 * container is kept.
 */
package cn.ixdania.admobgensdk.toutiao.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.SplashLoadListener;

import com.bytedance.sdk.openadsdk.AdSlot;

/**
 * Asks Toutiao for a splash ad; SplashLoadListener puts it in the container and reports it.
 */
public class ADMobGenSplashAdControllerImp implements IADMobGenSplashAdController {
    private RelativeLayout container;
    private SplashLoadListener loadListener;

    @Override
    public RelativeLayout createSplashContainer(IADMobGenAd ad) {
        // Only the first call with a live ad builds the container; later calls return the same
        // one, and a missing or destroyed ad gets null while none exists.
        if (ad != null && !ad.isDestroy() && container == null) {
            container = new RelativeLayout(ad.getActivity());
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // consumes clicks so they do not reach views behind the splash
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return container;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, RelativeLayout container, IADMobGenConfiguration configuration,
                          ADMobGenSplashAdListener listener, View skipView) {
        // False without a container, a live ad or a configuration; nothing is requested then.
        if (container == null || ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        // The given container replaces any made by createSplashContainer.
        this.container = container;
        loadListener = new SplashLoadListener(ad, container, listener);
        AdSlot slot = new AdSlot.Builder().setCodeId(configuration.getSplashId()).build();
        SdkInitImp.getAdManager().createAdNative(ad.getActivity()).loadSplashAd(slot, loadListener, 3000);
        return true;
    }

    @Override
    public void destroyAd() {
        // Only a started load has a tip dialog to release; calling again does nothing.
        if (loadListener != null) {
            loadListener.releaseTipDialog();
            loadListener = null;
        }
    }
}
