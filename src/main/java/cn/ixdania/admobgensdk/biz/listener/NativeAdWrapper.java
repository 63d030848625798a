/*
 * Passes native ad callbacks to the ADMobGenNative object's listener. Success, display and click
 * are each reported at most once per wrapper, however many ads or callbacks arrive. Errors reach
 * the listener as the platform sent them, with no platform-name prefix.
 */
package cn.ixdania.admobgensdk.biz.listener;

import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenNativeListener;
import cn.ixdania.admobgensdk.ad.nativead.ADMobGenNative;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenNativeAd;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeAdWrapper extends ADMobGenNativeListener {

    /**
     * Held weakly; each forward goes through hasListener, which drops callbacks once the native
     * object is cleared or destroyed.
     */
    private final WeakReference<ADMobGenNative> nativeRef;
    private final IADMobGenConfiguration configuration;
    private String sdkName;
    private boolean receiveReported;
    private boolean exposureReported;
    private boolean clickReported;

    public NativeAdWrapper(ADMobGenNative adMobGenAd, IADMobGenConfiguration configuration) {
        nativeRef = new WeakReference<ADMobGenNative>(adMobGenAd);
        this.configuration = configuration;
        if (configuration != null) this.sdkName = configuration.getSdkName();
    }


    @Override
    public void onADReceiv(List<IADMobGenNativeAd> adList) {
        // Success counts once per wrapper even when several ad lists arrive; every list is still
        // forwarded.
        if (!receiveReported) {
            AdReporter.report(sdkName,adPosId,"success");
            receiveReported = true;
        }

        if (hasListener())
            nativeRef.get().getListener().onADReceiv(adList);
    }

    @Override
    public void onADClick(IADMobGenNativeAd ad) {
        // One click report per wrapper, not per ad: a click on a second ad in the list is
        // forwarded but not reported.
        if (!clickReported) {
            AdReporter.report(sdkName,adPosId,"click");
            clickReported = true;
        }
        if (hasListener())
            nativeRef.get().getListener().onADClick(ad);
    }
    @Override
    public void onADExposure(IADMobGenNativeAd ad) {
        // Likewise, one display report covers all ads in the list.
        if (!exposureReported) {
            AdReporter.report(sdkName,adPosId,"display");
            exposureReported = true;
        }
        if (hasListener())
            nativeRef.get().getListener().onADExposure(ad);
    }
    @Override
    public void onADFailed(String error) {
        if (hasListener())
            nativeRef.get().getListener().onADFailed(error);
    }

    public boolean hasListener() {
        return isAlive() && nativeRef.get().getListener() != null;
    }

    public boolean isAlive() {
        return nativeRef != null && nativeRef.get() != null && !nativeRef.get().isDestroy();
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }
}
