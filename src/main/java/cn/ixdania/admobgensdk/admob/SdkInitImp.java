package cn.ixdania.admobgensdk.admob;

import zalverio.library.config.AdmAdConfig;

import android.text.TextUtils;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.ISdkInit;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

public class SdkInitImp implements ISdkInit {

    @Override
    public void init(IADMobGenConfiguration adMobGenConfiguration) {
        if (adMobGenConfiguration == null) {
            return;
        }

        // The ad id falls back from banner to splash to native, taking the first non-empty value;
        // if all three are empty, the native value is passed as it is.
        String adId = adMobGenConfiguration.getBannerId();
        if (TextUtils.isEmpty(adId)) {
            adId = adMobGenConfiguration.getSplashId();
        }
        if (TextUtils.isEmpty(adId)) {
            adId = adMobGenConfiguration.getNativeId();
        }

        // Initializes the AdMob-side ad library from the app configuration and reports its
        // platform as "AdMob"; a null configuration does nothing.
        AdmAdConfig.getInstance().initialization(ADMobGenSDK.instance().getAdMobSdkContext(),
                adMobGenConfiguration.getAppId(),
                adId,
                "#FFFFFF",
                "#333333",
                ADMobGenSDK.instance().getDownLoadTipLayoutRes(),
                ADMobGenSDK.instance().getDownLoadTip(),
                adMobGenConfiguration.getTurn()
        );
    }

    @Override
    public String getPlatform() {
        return "AdMob";
    }
}
