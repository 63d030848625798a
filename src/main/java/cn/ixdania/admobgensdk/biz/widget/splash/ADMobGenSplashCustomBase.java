package cn.ixdania.admobgensdk.biz.widget.splash;

import android.content.Context;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;
import cn.ixdania.admobgensdk.biz.widget.ADMobGenImageCustomBase;

/** The splash container of a platform that draws its own ads (the house network). */
public abstract class ADMobGenSplashCustomBase extends ADMobGenImageCustomBase<ADMobGenSplashView, ADMobGenSplashAdListener> {

    public ADMobGenSplashCustomBase(Context context) {
        super(context);
    }

    @Override
    protected void onADExposure(ADMobGenSplashAdListener listener) {
        listener.onADExposure();
    }
}
