/*
 * Loads native ads for the ad given to setAd by trying platform controllers in the order of a
 * priority list. A request clamps the ad count, waits for AdConfigManager to become ready if
 * needed, fills the platform list once and starts at index zero. A controller's failure callback
 * moves on to the next index, and only the last failure reaches the ad's own listener. Controllers
 * are built once in the constructor, and onDestroy releases them along with any pending ready
 * listener.
 */
package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.biz.flow.FlowSwitch;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.biz.manager.ShowAdManager;
import cn.ixdania.admobgensdk.biz.listener.NativeAdWrapper;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAdController;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.util.AdLog;
import cn.ixdania.admobgensdk.util.AdControllerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeAdLoader extends AdLoader<ADMobGenNative> {
    /**
     * Keyed by platform name; a platform gets an entry only if initControllers accepts it and its
     * controller could be created.
     */
    private Map<String, IADMobGenNativeAdController> controllers = new ConcurrentHashMap<>();
    private ADMobGenNative nativeAd;
    /**
     * Kept so onDestroy can unregister it if the configuration was still not ready when the ad was
     * destroyed.
     */
    private AdConfigManager.ReadyListener readyListener;
    /**
     * Platforms to try, in priority order; filled lazily by loadPlatformList and emptied by
     * onDestroy.
     */
    private List<String> platformList = new ArrayList<>();

    public NativeAdLoader() {
        initControllers();
    }

    @Override
    public void setAd(ADMobGenNative ad) {
        this.nativeAd = ad;
    }

    @Override
    public void requestAd() {
        loadAd(1);
    }

    @Override
    public void loadAd(final int count) {
        // Count is clamped to 1..3, so 0 or -2 become 1, 5 becomes 3 and 2 stays 2.
        final int adCount;
        if (count <= 0) {
            adCount = 1;
        } else if (count > 3) {
            adCount = 3;
        } else {
            adCount = count;
        }

        // Any runtime exception in the load chain becomes a failure callback instead of reaching
        // the caller.
        try {
            loadWhenReady(adCount);
        } catch (Exception e) {
            reportError("getting ad exception");
        }
    }

    private void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (String platform : platforms) {
                // Only the toutiao platform gets a native controller; other SDK platforms are
                // skipped.
                if ("toutiao".equals(platform)) {
                    IADMobGenNativeAdController controller = (IADMobGenNativeAdController) AdControllerFactory.newInstance(AdControllerFactory.getNativeControllerClassName(platform));
                    if (controller != null) {
                        controllers.put(platform, controller);
                    }
                }
            }
        }
    }

    private void loadWhenReady(final int count) {
        if (AdConfigManager.getInstance().isReady()) {
            startLoading(count);
        } else {
            readyListener = new AdConfigManager.ReadyListener() {
                @Override
                public void onReady() {
                    // The ad may have been destroyed, or never set, while waiting, so the check is
                    // repeated when the callback fires.
                    if (nativeAd != null && !nativeAd.isDestroy()) {
                        startLoading(count);
                    }
                }
            };

            AdConfigManager.getInstance().addReadyListener(readyListener);
        }
    }

    private void startLoading(int count) {
        if (nativeAd == null || nativeAd.isDestroy()) {
            // reportError itself needs an active ad, so when this branch runs no callback reaches
            // any listener.
            reportError("platform is empty");
            return;
        }
        // The list is built once and reused by later requests on the same loader.
        if (platformList.isEmpty()) {
            loadPlatformList();
        }
        if (platformList.size() <= 0) {
            reportError("platform is empty");
            return;
        }
        //开始按优先级顺序轮询，当成功时结束
        loadPlatform(0, count);
    }

    private void loadPlatform(final int index, final int count) {
        if (index >= platformList.size()) {
            reportError("all platform no ad error");
            return;
        }
        final String platform = platformList.get(index);
        final IADMobGenConfiguration configuration = AdConfigManager.getInstance().getConfiguration(platform);
        if (null == configuration) {
            reportError("configuration is empty");
            return;
        }
        configuration.setFlowAdType(0);
        final IADMobGenNativeAdController controller = controllers.get(platform);
        if (controller == null) {
            reportError(platform + "'s controller is empty");
            return;
        }

        NativeAdWrapper listener = new NativeAdWrapper(nativeAd, configuration) {
            @Override
            public void onADFailed(String msg) {
                //开始按优先级顺序轮询，当当前优先级的平台失败时，进行下一级轮询
                if (isAdActive()) {
                    AdLog.log(platform + "' native get failed :" + msg);
                }

                // Failover destroys the failing controller before the next index is tried. The
                // list from loadPlatformList has at most one entry, so here a failure goes
                // straight to the wrapper's own onADFailed with the suffix added.
                if (index + 1 < platformList.size()) {
                    controller.destroyAd();
                    loadPlatform(index + 1, count);
                } else {
                    super.onADFailed(msg + " and all platform no ad error");
                }
            }
        };

        listener.setAdPosId("native");

        AdLog.log(platform + "' native ad loading ");
        boolean loadSucceed = controller.loadAd(count, nativeAd, configuration, listener);

        // 流量请求上报
        if (index == 0) {
            reportFlow();
        }

        // A false return is reported as a failure at once and does not try the next platform. A
        // true return counts a request with AdReporter and leaves the outcome to the wrapper's
        // callbacks.
        if (!loadSucceed) {
            reportError(platform + "load ad failed");
        } else {
            AdReporter.report(platform, "native", "request");
        }
    }

    private void reportError(String msg) {
        if (canReportError()) {
            AdLog.log("native get failed :" + msg);
            nativeAd.getListener().onADFailed(msg);
        }
    }

    private boolean canReportError() {
        // Errors are delivered only while the ad is set, is not destroyed and has a listener;
        // otherwise they are dropped without a log.
        return isAdActive() && nativeAd.getListener() != null;
    }

    private boolean isAdActive() {
        return nativeAd != null && !(nativeAd.isDestroy());
    }

    private void reportFlow() {
        if (!FlowSwitch.isEnabled()) {
            return;
        }
        if (nativeAd == null || nativeAd.getApplicationContext() == null) {
            return;
        }
        // Flow is reported with the fixed id 1002, and only when FlowSwitch is on and the ad has
        // an application context.
        ShowAdManager.getInstance().showAd(
                nativeAd.getApplicationContext(),
                1002, "flow");
    }

    @Override
    protected void onDestroy() {
        try {
            // The ready listener is removed before the controllers are destroyed, and any
            // exception during cleanup is swallowed.
            AdConfigManager.getInstance().removeReadyListener(readyListener);
            readyListener = null;
            //销毁控制器
            for (Map.Entry<String, IADMobGenNativeAdController> entry : controllers.entrySet()) {
                IADMobGenNativeAdController adController = entry.getValue();
                if (adController != null) {
                    adController.destroyAd();
                }
            }
            controllers.clear();
            platformList.clear();
        } catch (Exception e) {
            // Ignore
        }
    }

    private void loadPlatformList() {
        List<String> platforms = AdConfigManager.getInstance().getPlatformList().getPlatforms(1002);
        // Only toutiao is kept from the configured list for id 1002, so the list holds zero or one
        // entry.
        if (platforms != null && platforms.contains("toutiao")) {
            platformList.add("toutiao");
        }
    }
}
