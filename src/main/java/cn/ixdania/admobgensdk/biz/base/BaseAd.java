/*
 * Base for SDK ad objects: it holds the host activity, its application context, an ad id and a
 * listener, and hands the actual work to an AdLoader from AdFactory. loadAd creates the loader
 * lazily from the id and gives it the value of getParam(). destroy tears the loader down and marks
 * the ad destroyed, which isDestroy also infers from a finishing activity.
 */
package cn.ixdania.admobgensdk.biz.base;

import android.app.Activity;
import android.content.Context;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.biz.factory.AdFactory;
import cn.ixdania.admobgensdk.biz.loader.AdLoader;

public abstract class BaseAd<T extends ADMobGenAdListener, E extends BaseAd>
        implements IADMobGenAd<T, E> {

    protected AdLoader adLoader;
    private final int adId;
    private boolean destroyed;

    protected final Activity activity;
    private final Context appContext;
    private T listener;

    protected BaseAd(Activity activity, int adId) {
        this.adId = adId;
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void loadAd() {
        // Only the first call creates a loader, and later calls do nothing until destroy clears
        // it; if the factory returns null, the next call tries again.
        if (adLoader == null) {
            adLoader = AdFactory.createLoader(adId);
            if (adLoader != null) {
                adLoader.setAd(getParam());
            }
        }
    }

    @Override
    public void destroy() {
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }

        destroyed = true;
    }

    @Override
    public boolean isDestroy() {
        return destroyed || activity == null || activity.isFinishing();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getApplicationContext() {
        return appContext;
    }

    @Override
    public T getListener() {
        return listener;
    }

    @Override
    public void setListener(T listener) {
        this.listener = listener;
    }
}
