package cn.ixdania.admobgensdk.ad.banner;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.biz.widget.BaseWidget;

/**
 * 横幅广告: the app adds this view to its layout and calls loadAd; the banner of the first platform
 * that has one shows in it.
 */
public final class ADMobGenBannerView extends BaseWidget<ADMobGenBannerAdListener, ADMobGenBannerView> {

    public ADMobGenBannerView(Activity activity) {
        super(activity, 1003);
    }

    @Override
    public void destroy() {
        setListener(null);
        super.destroy();
        removeAllViews();
    }

    @Override
    public ADMobGenBannerView getParam() {
        return this;
    }
}
