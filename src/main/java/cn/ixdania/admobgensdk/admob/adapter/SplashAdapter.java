/*
 * Adapts a GetHomeAd splash ad to the splash widget base. The hooks cast the untyped ad and
 * delegate to helpers that return its image URL, forward clicks and record impressions through the
 * AdmAd injected by setAdmAd. Clicks and impressions both need the ad, a top click view and an
 * AdmAd. destroy runs the base teardown, then releases the AdmAd and nulls it, so repeated
 * destroys release it only once.
 */
package cn.ixdania.admobgensdk.admob.adapter;

import zalverio.library.bean.GetHomeAd;
import zalverio.library.business.AdmAd;

import android.content.Context;
import android.view.View;

import cn.ixdania.admobgensdk.biz.widget.splash.ADMobGenSplashCustomBase;

public class SplashAdapter extends ADMobGenSplashCustomBase {

    private AdmAd admAd;

    public SplashAdapter(Context context) {
        super(context);
    }

    public void setAdmAd(AdmAd admAd) {
        this.admAd = admAd;
    }

    @Override
    protected String getLogTag() {
        return "Splash_AdMob";
    }

    @Override
    public String showImage(Object ad) {
        return extractImageUrl((GetHomeAd) ad);
    }

    @Override
    public boolean clickAdImp(Object ad, View topView) {
        return handleClick((GetHomeAd) ad, topView);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (admAd != null) {
            admAd.onDestroy();
            admAd = null;
        }
    }

    @Override
    public void onADExposureImp(Object ad) {
        recordImpression((GetHomeAd) ad);
    }

    /**
     * 曝光回调方法
     */
    public void recordImpression(GetHomeAd getHomeAd) {
        if (getHomeAd != null && getTopClickView() != null && admAd != null) {
            admAd.splashRecordImpression(getTopClickView(), getHomeAd);
        }
    }

    public String extractImageUrl(GetHomeAd getHomeAd) {
        if (getHomeAd != null) {
            return getHomeAd.getImageUrl();
        } else {
            return null;
        }
    }

    /**
     * 点击回调方法
     */
    public boolean handleClick(GetHomeAd getHomeAd, View topView) {
        boolean isEffective = false;
        // The top click view is forwarded instead of topView. The result is true only when the
        // click actually reached AdmAd.
        if (getHomeAd != null && getTopClickView() != null && admAd != null) {
            isEffective = true;
            admAd.splashHandleClick(getTopClickView(), getHomeAd);
        }
        return isEffective;
    }
}
