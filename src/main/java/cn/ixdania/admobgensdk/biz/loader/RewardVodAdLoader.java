/*
 * Loads a rewarded video ad by trying platform controllers in priority order, moving to the next
 * platform when one fails. requestAd waits for AdConfigManager readiness if needed, builds the
 * platform list once from the configuration for id 1011 and starts at index zero. loadAd does
 * nothing, so requestAd is the only way to start a load. Controllers for toutiao and gdt are
 * created once in the constructor and destroyed in onDestroy.
 */
package cn.ixdania.admobgensdk.biz.loader;

import cn.ixdania.admobgensdk.ad.rewardvod.ADMobGenRewardVod;
import cn.ixdania.admobgensdk.biz.flow.FlowSwitch;
import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;
import cn.ixdania.admobgensdk.biz.manager.ShowAdManager;
import cn.ixdania.admobgensdk.biz.listener.RewardVodAdWrapper;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenRewardVodAdController;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.util.AdLog;
import cn.ixdania.admobgensdk.util.AdControllerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardVodAdLoader extends AdLoader<ADMobGenRewardVod> {

    /**
     * Keyed by platform name; filled in the constructor and cleared by onDestroy.
     */
    private Map<String, IADMobGenRewardVodAdController> controllers = new HashMap<>();
    private ADMobGenRewardVod rewardVod;
    /**
     * Set only when the configuration was not ready at request time.
     */
    private AdConfigManager.ReadyListener readyListener;
    private List<String> platformList = new ArrayList<>();

    public RewardVodAdLoader() {
        initControllers();
    }

    @Override
    public void setAd(ADMobGenRewardVod ad) {
        this.rewardVod = ad;
    }

    @Override
    public void requestAd() {
        try {
            loadWhenReady();
        } catch (Exception e) {
            reportError("getting ad exception");
        }
    }

    @Override
    public void loadAd(int count) {
        // do nothing
    }

    private void initControllers() {
        String[] platforms = ADMobGenSDK.instance().getPlatforms();
        if (platforms != null && platforms.length > 0) {
            for (String platform : platforms) {
                // Controllers are made for toutiao and gdt only; a listed platform with no
                // controller stops the chain in loadPlatform.
                if ("toutiao".equals(platform) ||
                        "gdt".equals(platform)) {
                    IADMobGenRewardVodAdController controller = (IADMobGenRewardVodAdController) AdControllerFactory.newInstance(AdControllerFactory.getRewardVodControllerClassName(platform));
                    if (controller != null) {
                        controllers.put(platform, controller);
                    }
                }
            }
        }
    }

    private void loadWhenReady() {
        if (AdConfigManager.getInstance().isReady()) {
            startLoading();
        } else {
            readyListener = new AdConfigManager.ReadyListener() {
                @Override
                public void onReady() {
                    // Checked again on callback, because the ad may have been destroyed or unset
                    // while waiting.
                    if (rewardVod != null && !rewardVod.isDestroy()) {
                        startLoading();
                    }
                }
            };

            AdConfigManager.getInstance().addReadyListener(readyListener);
        }
    }

    private void startLoading() {
        if (rewardVod == null || rewardVod.isDestroy()) {
            reportError("platform is empty");
            return;
        }

        // Built once per loader and reused by later requests until onDestroy clears it.
        if (platformList.isEmpty()) {
            loadPlatformList();
        }

        if (platformList.size() <= 0) {
            reportError("platform is empty");
            return;
        }

        // 开始按优先级顺序轮询，当成功时结束
        loadPlatform(0);
    }

    private void loadPlatform(final int index) {
        if (index >= platformList.size()) {
            reportError("all platform no ad error");
            return;
        }

        final String platform = platformList.get(index);
        // A missing configuration or controller ends the whole chain with an error; moving to the
        // next index happens only through the wrapper's onADFailed.
        final IADMobGenConfiguration configuration = AdConfigManager.getInstance().getConfiguration(platform);
        if (null == configuration) {
            reportError("configuration is empty");
            return;
        }

        final IADMobGenRewardVodAdController controller = controllers.get(platform);
        if (controller == null) {
            reportError(platform + "'s controller is empty");
            return;
        }

        RewardVodAdWrapper listenerWrapper = new RewardVodAdWrapper(rewardVod, configuration) {

            @Override
            public void onADFailed(String msg) {
                // 开始按优先级顺序轮询，当当前优先级的平台失败时，进行下一级轮询
                if (isAdActive()) {
                    AdLog.log(platform + "' rewardVod get failed :" + msg);
                }

                // received is a wrapper field. While it is false and more platforms remain, the
                // failing controller is destroyed and the next index is tried. For example, with
                // the list gdt, toutiao: gdt fails, so toutiao loads; if toutiao also fails, the
                // listener gets its message plus the all-platform suffix.
                if (index + 1 < platformList.size() && !received) {
                    controller.destroyAd();
                    loadPlatform(index + 1);
                } else {
                    super.onADFailed(msg + " and all platform no ad error");
                }
            }
        };

        listenerWrapper.setAdPosId("rewardvod");

        AdLog.log(platform + "' reward vod ad loading");
        boolean loadSucceed = controller.loadAd(rewardVod, configuration, listenerWrapper);

        // 流量请求上报
        if (index == 0) {
            reportFlow();
        }

        // A false return is reported as a failure at once and does not try the next platform; a
        // true return counts a request with AdReporter.
        if (!loadSucceed) {
            reportError(platform + "load ad failed");
        } else {
            AdReporter.report(platform, "rewardvod", "request");
        }
    }

    private void reportError(String msg) {
        if (canReportError()) {
            AdLog.log("reward vod get failed : " + msg);
            rewardVod.getListener().onADFailed(msg);
        }
    }

    private boolean canReportError() {
        // Failures are passed on only while the ad is set, is not destroyed and has a listener;
        // otherwise they are dropped without a log.
        return isAdActive() && rewardVod.getListener() != null;
    }

    private boolean isAdActive() {
        return rewardVod != null && !(rewardVod.isDestroy());
    }

    private void reportFlow() {
        if (!FlowSwitch.isEnabled()) {
            return;
        }

        if (rewardVod == null || rewardVod.getApplicationContext() == null) {
            return;
        }

        // Reports with id 1002 and the flow tag, but only when FlowSwitch is on and the ad has an
        // application context.
        ShowAdManager.getInstance().showAd(
                rewardVod.getApplicationContext(),
                1002, "flow");
    }

    @Override
    protected void onDestroy() {
        // Any exception while destroying controllers is swallowed. Both collections are emptied,
        // so a later request finds no controllers.
        try {
            //销毁控制器
            for (Map.Entry<String, IADMobGenRewardVodAdController> entry : controllers.entrySet()) {
                IADMobGenRewardVodAdController adController = entry.getValue();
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
        List<String> platforms = AdConfigManager.getInstance().getPlatformList().getPlatforms(1011);
        // All configured platforms are copied in their given order, duplicates included, so the
        // list may name platforms that have no controller.
        if (platforms != null) {
            platformList.addAll(platforms);
        }
    }
}
