/*
 * Loads a native express ad for an information slot. It checks the ad and the configuration,
 * builds a NativeExpressAD at full width and automatic height with the configured app and native
 * ids, applies a video option, and starts the load. Results reach the caller only through a
 * NativeExpressListenerAdapter that wraps the callback and the ad. A true return value therefore
 * means the request was started, not that an ad arrived. destroyAd keeps no state and does
 * nothing.
 */
package cn.ixdania.admobgensdk.gdt.information;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdCallBack;
import cn.ixdania.admobgensdk.entity.IADMobGenInformationAdController;
import cn.ixdania.admobgensdk.gdt.b.NativeExpressListenerAdapter;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;

public class ADMobGenInformationAdControllerImp implements IADMobGenInformationAdController {
    @Override
    public boolean loadAd(IADMobGenAd iadMobGenAd,
                          IADMobGenConfiguration iadMobGenConfiguration,
                          IADMobGenInformationAdCallBack callBack) {
        // A missing or destroyed ad, or a missing configuration, returns false before any SDK
        // object is created.
        if (iadMobGenAd == null || iadMobGenAd.isDestroy() || iadMobGenConfiguration == null) {
            return false;
        } else {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(iadMobGenAd.getActivity(),
                    new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), iadMobGenConfiguration.getAppId(),
                    iadMobGenConfiguration.getNativeId(), new NativeExpressListenerAdapter(callBack,
                    iadMobGenAd));
            // These defaults apply when the ad is not an ADMobGenInformation: autoplay only on
            // Wi-Fi, and muted.
            boolean isAutoPlayWithOutWifi = false;
            boolean isAutoPlayMuted = true;
            if (iadMobGenAd instanceof ADMobGenInformation) {
                isAutoPlayWithOutWifi = ((ADMobGenInformation) iadMobGenAd).isGdtAutoPlayWithNotWifi();
                isAutoPlayMuted = ((ADMobGenInformation) iadMobGenAd).isGdtAutoPlayMuted();
            }
            // For example, isGdtAutoPlayWithNotWifi returning true gives AutoPlayPolicy.ALWAYS,
            // and false gives WIFI.
            VideoOption option  = new VideoOption.Builder()
                    .setAutoPlayPolicy(isAutoPlayWithOutWifi ? VideoOption.AutoPlayPolicy.ALWAYS : VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(isAutoPlayMuted)
                    .build();
            nativeExpressAD.setVideoOption(option);
            nativeExpressAD.loadAD(1);
            return true;
        }
    }

    @Override
    public void destroyAd() {

    }
}
