package cn.ixdania.admobgensdk.ad;

import android.app.Activity;
import android.content.Context;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenAdListener;

/**
 * One ad of the SDK, as its loader and controllers see it: T is its listener, E what the controllers
 * get from getParam (the ad itself).
 */
public interface IADMobGenAd<T extends ADMobGenAdListener, E> {
    void loadAd();

    void destroy();

    boolean isDestroy();

    Activity getActivity();

    Context getApplicationContext();

    T getListener();

    void setListener(T listener);

    E getParam();
}
