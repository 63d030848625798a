package cn.ixdania.admobgensdk.biz.widget.banner;

import android.content.Context;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.biz.widget.ADMobGenImageCustomBase;

/** The banner container of a platform that draws its own ads (the house network). */
public abstract class ADMobGenBannerCustomBase extends ADMobGenImageCustomBase<ADMobGenBannerView, ADMobGenBannerAdListener> {

    public ADMobGenBannerCustomBase(Context context) {
        super(context);
    }

    @Override
    protected void onADExposure(ADMobGenBannerAdListener listener) {
        listener.onADExposure();
    }
}
