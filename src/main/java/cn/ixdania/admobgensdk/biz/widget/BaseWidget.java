package cn.ixdania.admobgensdk.biz.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;
import cn.ixdania.admobgensdk.biz.factory.AdFactory;
import cn.ixdania.admobgensdk.biz.loader.AdLoader;

/**
 * An ad that is itself a view (the splash): the app adds it to its layout and calls loadAd, which has
 * the loader for this ad type request the ad into it.
 */
public abstract class BaseWidget<T extends ADMobGenAdListener, E extends BaseWidget>
        extends RelativeLayout implements IADMobGenAd<T, E> {

    private AdLoader adLoader;
    private final int adId;
    private boolean destroyed;

    private final Activity activity;
    private final Context appContext;
    private T listener;

    protected BaseWidget(Activity activity, int adId) {
        super(activity);
        this.adId = adId;
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void loadAd() {
        // The loader is built once; it loads at most once too.
        if (adLoader == null) {
            adLoader = AdFactory.createLoader(adId);
            if (adLoader != null) {
                adLoader.setAd(getParam());
            }
        }
        if (adLoader != null) {
            adLoader.requestAd();
        } else if (listener != null) {
            listener.onADFailed("create mobAdHelper error");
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
