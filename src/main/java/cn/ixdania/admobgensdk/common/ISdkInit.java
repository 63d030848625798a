package cn.ixdania.admobgensdk.common;

import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

// 类说明：平台SDK初始化, one per platform that needs it (<platform package>.SdkInitImp)
public interface ISdkInit {
    void init(IADMobGenConfiguration configuration);

    String getPlatform();
}
