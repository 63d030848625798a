/*
 * Base for the banner and splash wrappers. It holds the ad object weakly and forwards platform
 * callbacks to that object's listener only while the ad is alive and has a listener set.
 * Subclasses add reporting on top of these forwards.
 */
package cn.ixdania.admobgensdk.biz.listener;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

import java.lang.ref.WeakReference;

public abstract class BaseAdWrapper<T extends IADMobGenAd> implements ADMobGenAdListener {
    /**
     * Weak, so this wrapper does not keep the ad object reachable.
     */
    protected final WeakReference<T> adRef;
    protected IADMobGenConfiguration configuration;
    protected String adPosId;
    protected String sdkName;

    public BaseAdWrapper(T adMobGenAd, IADMobGenConfiguration configuration) {
        adRef = new WeakReference<T>(adMobGenAd);
        this.configuration = configuration;
        if (configuration != null) this.sdkName = configuration.getSdkName();
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    @Override
    public void onADFailed(String error) {
        if (hasListener()) {
            // The error gets the platform name as a prefix: sdkName "gdt" and error "no fill" give
            // "gdt_no fill", and a null sdkName gives "null_no fill".
            adRef.get().getListener().onADFailed(sdkName + "_" + error);
        }
    }

    @Override
    public void onADReceiv() {
        if (hasListener()) {
            adRef.get().getListener().onADReceiv();
        }
    }

    @Override
    public void onADClick() {
        if (hasListener()) {
            adRef.get().getListener().onADClick();
        }
    }

    @Override
    public void onAdClose() {
        if (hasListener()) {
            adRef.get().getListener().onAdClose();
        }
    }

    public boolean hasListener() {
        // isAlive runs first, so the listener lookup is skipped on a cleared reference or a
        // destroyed ad.
        return isAlive() && adRef.get().getListener() != null;
    }

    public boolean isAlive() {
        return adRef != null && adRef.get() != null && !adRef.get().isDestroy();
    }
}
