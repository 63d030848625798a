/*
 * A lazily created singleton whose two lookup methods both return AdConfigManager's platform list
 * for the given ad type, so callers get the same result from either.
 */
package cn.ixdania.admobgensdk.biz.manager;

import java.util.List;

import cn.ixdania.admobgensdk.biz.entity.BasePlatformList;

public class PlatformList extends BasePlatformList {

    private static PlatformList instance;

    public static PlatformList getInstance() {
        if (instance == null) {
            synchronized (PlatformList.class) {
                if (instance == null) {
                    instance = new PlatformList();
                }
            }
        }
        return instance;
    }

    @Override
    public List<String> getPlatforms(int adType) {
        return AdConfigManager.getInstance().getPlatforms(adType);
    }

    public List<String> getPlatformsByCount(int adType) {
        return AdConfigManager.getInstance().getPlatforms(adType);
    }
}
