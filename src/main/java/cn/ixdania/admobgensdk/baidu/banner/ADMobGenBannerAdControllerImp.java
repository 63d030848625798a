/*
 * Keeps one RelativeLayout container and at most one Baidu AdView. Each load releases the previous
 * view and puts a new AdView, built from the configuration's banner id, into the container with a
 * callback around the banner listener. The container is attached to the banner's own view once.
 */
package cn.ixdania.admobgensdk.baidu.banner;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.baidu.callback.BaiduBannerAdCallback;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

import com.baidu.mobads.AdView;

/** Shows Baidu's banner view in the container, which goes on top of the banner's view. */
public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {
    private RelativeLayout container;
    private AdView adView;

    @Override
    public RelativeLayout createBannerContainer(IADMobGenAd ad) {
        // The container is made once and reused; null comes back if the ad is null or destroyed
        // before first use.
        if (container == null && ad != null && !ad.isDestroy()) {
            container = new RelativeLayout(ad.getActivity());
        }
        return container;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, RelativeLayout container, IADMobGenConfiguration configuration,
                          ADMobGenBannerAdListener listener) {
        // Runs before the checks, so even a refused load releases the earlier view.
        destroyAd();
        if (container == null || ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        this.container = container;
        adView = new AdView(ad.getActivity(), configuration.getBannerId());
        adView.setListener(new BaiduBannerAdCallback(listener));
        container.addView(adView);
        // The container joins the banner's view only while it has no parent, so repeated loads do
        // not add it twice.
        if (container.getParent() == null && ad.getParam() instanceof ViewGroup) {
            ((ViewGroup) ad.getParam()).addView(container);
        }
        return true;
    }

    @Override
    public void destroyAd() {
        if (adView != null) {
            adView.destroy();
            container.removeView(adView);
            adView = null;
        }
    }
}
