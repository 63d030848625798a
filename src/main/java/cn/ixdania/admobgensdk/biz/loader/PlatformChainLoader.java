package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.util.AdControllerFactory;
import cn.ixdania.admobgensdk.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads an ad from the platforms configured for its ad type, in that order, once the configuration is
 * ready: a platform without configuration or controller is passed over, one that fails hands on to the
 * next, and the last one's failure reaches the app. C is the platforms' controller of this ad kind.
 */
public abstract class PlatformChainLoader<T extends IADMobGenAd, C> extends AdLoader<T> {
    private final int adType;
    private final Map<String, C> controllers = new HashMap<>();
    private final List<String> platformList = new ArrayList<>();
    private AdConfigManager.ReadyListener readyListener;
    protected T ad;

    @SuppressWarnings("unchecked")
    protected PlatformChainLoader(int adType) {
        this.adType = adType;
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        for (int i = 0; platforms != null && i < platforms.length; i++) {
            Object controller = AdControllerFactory.newInstance(controllerClass(platforms[i]));
            if (controller != null) {
                controllers.put(platforms[i], (C) controller);
            }
        }
    }

    /** The class name of a platform's controller. */
    protected abstract String controllerClass(String platform);

    /** Starts the platform's load; a failure reported later calls tryNext(index, ...). */
    protected abstract boolean load(int index, C controller, IADMobGenConfiguration configuration);

    protected abstract void destroyController(C controller);

    @Override
    public void setAd(T ad) {
        this.ad = ad;
    }

    @Override
    public void requestAd() {
        if (AdConfigManager.getInstance().isReady()) {
            start();
            return;
        }
        readyListener = new AdConfigManager.ReadyListener() {
            @Override
            public void onReady() {
                start();
            }
        };
        AdConfigManager.getInstance().addReadyListener(readyListener);
    }

    /** Count-based loading is not used by these ad kinds. */
    @Override
    public void loadAd(int count) {
    }

    private void start() {
        if (platformList.isEmpty()) {
            List<String> platforms = AdConfigManager.getInstance().getPlatformList().getPlatforms(adType);
            if (platforms != null) {
                platformList.addAll(platforms);
            }
        }
        loadPlatform(0);
    }

    private void loadPlatform(int index) {
        if (ad == null || ad.isDestroy()) {
            return;
        }
        if (index >= platformList.size()) {
            fail("all platform no ad error");
            return;
        }
        String platform = platformList.get(index);
        IADMobGenConfiguration configuration = AdConfigManager.getInstance().getConfiguration(platform);
        C controller = controllers.get(platform);
        if (configuration == null || controller == null) {
            loadPlatform(index + 1);
        } else if (!load(index, controller, configuration) && !tryNext(index, "load ad failed")) {
            fail(platform + " load ad failed");
        }
    }

    /** After the platform at index failed: loads the next one, or is false when there is none. */
    protected boolean tryNext(int index, String msg) {
        AdLog.log("platform " + index + " failed: " + msg);
        if (index + 1 >= platformList.size()) {
            return false;
        }
        destroyController(controllers.get(platformList.get(index)));
        loadPlatform(index + 1);
        return true;
    }

    private void fail(String msg) {
        if (ad != null && !ad.isDestroy() && ad.getListener() != null) {
            ad.getListener().onADFailed(msg);
        }
    }

    @Override
    protected void onDestroy() {
        AdConfigManager.getInstance().removeReadyListener(readyListener);
        readyListener = null;
        for (C controller : controllers.values()) {
            destroyController(controller);
        }
        controllers.clear();
        platformList.clear();
    }
}
