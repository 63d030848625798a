package cn.ixdania.admobgensdk.biz.entity;

import java.util.List;

// 类说明：平台列表: the platforms of an ad type, in the order they are tried
public abstract class BasePlatformList {
    public abstract List<String> getPlatforms(int adType);
}
