/*
 * Connects the banner view to the platform chain. Controllers come from the banner class names of
 * AdControllerFactory, and each attempt wraps the app's listener so that a platform's failure
 * moves the chain on.
 */
package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.biz.listener.BannerAdWrapper;
import cn.ixdania.admobgensdk.entity.IADMobGenBannerAdController;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.util.AdControllerFactory;

/** Loads a banner (ad type 1003) into its view from the configured platforms in turn. */
public class BannerAdLoader extends PlatformChainLoader<ADMobGenBannerView, IADMobGenBannerAdController> {

    public BannerAdLoader() {
        super(1003);
    }

    @Override
    protected String controllerClass(String platform) {
        return AdControllerFactory.getBannerControllerClass(platform);
    }

    @Override
    protected boolean load(final int index, IADMobGenBannerAdController controller, IADMobGenConfiguration configuration) {
        BannerAdWrapper wrapper = new BannerAdWrapper(ad, configuration) {
            @Override
            public void onADFailed(String msg) {
                // tryNext destroys the failing controller and starts the next platform; only when
                // none is left does the failure, with the suffix, reach the app's listener.
                if (!tryNext(index, msg)) {
                    super.onADFailed(msg + " and all platform no ad error");
                }
            }
        };
        wrapper.setAdPosId("banner");
        // The controller's container is created on first use and then reused; the returned flag
        // tells the chain whether this platform started.
        return controller.loadAd(ad, controller.createBannerContainer(ad), configuration, wrapper);
    }

    @Override
    protected void destroyController(IADMobGenBannerAdController controller) {
        controller.destroyAd();
    }
}
