/*
 * A lazily created singleton that triggers a show ad for the given location through
 * AdConfigManager's show-ad controller. It acts only when that ad type's platform list contains
 * the exact name checked in showAd and a controller is available.
 */
package cn.ixdania.admobgensdk.biz.manager;

import android.content.Context;

import cn.ixdania.admobgensdk.entity.IADMobGenShowAdController;

import java.util.List;

public class ShowAdManager {

    private static ShowAdManager instance;

    private ShowAdManager() {
    }

    public static ShowAdManager getInstance() {
        if (instance == null) {
            synchronized (ShowAdManager.class) {
                if (instance == null) {
                    instance = new ShowAdManager();
                }
            }
        }
        return instance;
    }

    public void showAd(Context context, int adType, String adLocation) {
        List<String> platforms = PlatformList.getInstance().getPlatformsByCount(adType);
        // A null or empty list returns before any controller is looked up.
        if (platforms == null || platforms.size() == 0) {
            return;
        }
        final IADMobGenShowAdController showAdController = AdConfigManager.getInstance().getShowAdController();
        // contains is an exact, case-sensitive match on the platform name.
        if (platforms.contains("AdMob") && showAdController != null) {
            showAdController.loadAdMobShowAd(context, adLocation);
        }
    }
}
