/*
 * Creates a full-screen container for a Baidu splash ad and starts the ad in it.
 * createSplashContainer builds the RelativeLayout once per instance and returns the cached one
 * afterwards. loadAd adopts whatever container it is given, destroys any previous SplashAd and
 * builds a new one with the configured splash id, and destroyAd releases the current one. The
 * container and the SplashAd are the only shared state, so loadAd works without a prior
 * createSplashContainer call.
 */
package cn.ixdania.admobgensdk.baidu.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.baidu.callback.BaiduSplashAdCallback;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;

import com.baidu.mobads.SplashAd;

public class ADMobGenSplashAdControllerImp implements IADMobGenSplashAdController {
    private SplashAd splashAd;
    private RelativeLayout container;

    @Override
    public RelativeLayout createSplashContainer(IADMobGenAd ad) {
        // Returns null when the ad is missing or destroyed and no container exists yet; an
        // existing container is returned even if the ad has since been destroyed.
        if (ad != null && !ad.isDestroy() && container == null) {
            container = new RelativeLayout(ad.getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            container.setLayoutParams(lp);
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
    public boolean loadAd(IADMobGenAd ad,
                          RelativeLayout container,
                          IADMobGenConfiguration configuration,
                          ADMobGenSplashAdListener listener,
                          View customView) {
        if (container == null) {
            return false;
        }

        // A caller-supplied container replaces the cached one, even when the ad checks below then
        // reject the call.
        if (container != this.container) {
            this.container = container;
        }

        if (ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }

        // The listener may be null; the callback then drops every event. A previous SplashAd is
        // destroyed first.
        if (splashAd != null) {
            splashAd.destroy();
        }
        splashAd = new SplashAd(ad.getActivity(), this.container,
                new BaiduSplashAdCallback(listener),
                configuration.getSplashId());
        return true;
    }

    @Override
    public void destroyAd() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }
}
