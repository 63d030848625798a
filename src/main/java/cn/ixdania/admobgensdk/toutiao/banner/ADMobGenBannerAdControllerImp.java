/*
 * Runs Toutiao banner loads: each load first tears down the previous one, puts the container into
 * the ad's own view group when it has no parent, then asks Toutiao with the configured banner id
 * and hands the result to a BannerLoadListener, kept so destroyAd can release its tip dialog and
 * empty the container.
 */
package cn.ixdania.admobgensdk.toutiao.banner;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.toutiao.SdkInitImp;
import cn.ixdania.admobgensdk.toutiao.listener.BannerLoadListener;

import com.bytedance.sdk.openadsdk.AdSlot;

/** Asks Toutiao for a banner; BannerLoadListener puts it in the container, which goes on top of the banner's view. */
public class ADMobGenBannerAdControllerImp implements IADMobGenBannerAdController {
    private RelativeLayout container;
    private BannerLoadListener loadListener;

    @Override
    public RelativeLayout createBannerContainer(IADMobGenAd ad) {
        // Built once per controller and reused; null when the ad is missing or destroyed.
        if (container == null && ad != null && !ad.isDestroy()) {
            container = new RelativeLayout(ad.getActivity());
        }
        return container;
    }

    @Override
    public boolean loadAd(IADMobGenAd ad, RelativeLayout container, IADMobGenConfiguration configuration,
                          ADMobGenBannerAdListener listener) {
        // Clears the last load, its listener and the views in its container, before any input is
        // checked.
        destroyAd();
        if (container == null || ad == null || ad.isDestroy() || configuration == null) {
            return false;
        }
        this.container = container;
        // A container already in a layout is left where it is, so repeated loads do not add it
        // twice.
        if (container.getParent() == null && ad.getParam() instanceof ViewGroup) {
            ((ViewGroup) ad.getParam()).addView(container);
        }
        loadListener = new BannerLoadListener(ad, container, listener);
        AdSlot slot = new AdSlot.Builder().setCodeId(configuration.getBannerId()).build();
        SdkInitImp.getAdManager().createAdNative(ad.getActivity()).loadBannerAd(slot, loadListener);
        return true;
    }

    @Override
    public void destroyAd() {
        if (loadListener != null) {
            loadListener.releaseTipDialog();
            loadListener = null;
            container.removeAllViews();
        }
    }
}
