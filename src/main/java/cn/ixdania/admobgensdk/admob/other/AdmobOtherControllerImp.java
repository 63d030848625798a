/*
 * Initializes the ad SDK core with the context held by ADMobGenSDK, then refreshes the location
 * provider. Without a context it returns doing nothing, and any Exception is printed rather than
 * rethrown.
 */
package cn.ixdania.admobgensdk.admob.other;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.entity.IADMobGenAdmobAdOtherController;

import com.adsdk.core.AdSdkManager;
import com.ciba.data.provider.LocationProvider;
import com.ciba.network.executor.ThreadPoolManager;

public class AdmobOtherControllerImp implements IADMobGenAdmobAdOtherController {
    @Override
    public void init() {
        try {
            if (ADMobGenSDK.instance().getAdMobSdkContext() == null) {
                return;
            }
            AdSdkManager.getInstance().init(ADMobGenSDK.instance().getAdMobSdkContext());
            // The location refresh runs on a pool thread, so init returns without waiting for it.
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    LocationProvider.getInstance().refresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
