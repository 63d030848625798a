/*
 * Connects information ads to the platform chain. Each attempt builds a fresh
 * ADMobGenInformationImp for the ad and a wrapper around the app's listener, and each request that
 * starts is reported for statistics.
 */
package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.biz.entity.information.ADMobGenInformationImp;
import cn.ixdania.admobgensdk.biz.listener.InformationAdWrapper;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.util.AdControllerFactory;

/** Loads an information ad (ad type 1004) from the configured platforms in turn. */
public class InformationAdLoader extends PlatformChainLoader<ADMobGenInformation, IADMobGenInformationAdController> {

    public InformationAdLoader() {
        super(1004);
    }

    @Override
    protected String controllerClass(String platform) {
        return AdControllerFactory.getInformationControllerClass(platform);
    }

    @Override
    protected boolean load(final int index, IADMobGenInformationAdController controller, IADMobGenConfiguration configuration) {
        // A new ADMobGenInformationImp per attempt gives each platform its own result object.
        InformationAdWrapper wrapper = new InformationAdWrapper(ad, new ADMobGenInformationImp(ad), configuration) {
            @Override
            public void onADFailed(String msg) {
                // As with banners, the app hears of the failure only after the last platform
                // fails.
                if (!tryNext(index, msg)) {
                    super.onADFailed(msg + " and all platform no ad error");
                }
            }
        };
        wrapper.setAdPosId("information");
        boolean loading = controller.loadAd(ad, configuration, wrapper);
        if (loading) {
            // Reported only when the controller accepted the load, under the configuration's SDK
            // name; a refused load sends nothing.
            AdReporter.report(configuration.getSdkName(), "information", "request");
        }
        return loading;
    }

    @Override
    protected void destroyController(IADMobGenInformationAdController controller) {
        controller.destroyAd();
    }
}
