/*
 * Connects a banner widget base to an AdmAd instance. The overridden hooks cast the untyped ad
 * object to AdmAdBean and delegate to public helpers, which read the image URL, forward clicks and
 * record impressions through the injected AdmAd. Until setAdmAd is called, clicks and impressions
 * are dropped. destroy releases the AdmAd and clears the field, so later calls do nothing.
 */
package cn.ixdania.admobgensdk.admob.adapter;

import zalverio.library.bean.AdmAdBean;
import zalverio.library.business.AdmAd;

import android.content.Context;
import android.view.View;

import cn.ixdania.admobgensdk.biz.widget.banner.ADMobGenBannerCustomBase;

public class BannerAdapter extends ADMobGenBannerCustomBase {
    private AdmAd admAd;

    public BannerAdapter(Context context) {
        super(context);
    }

    @Override
    public String showImage(Object ad) {
        // A non-AdmAdBean object makes the cast throw ClassCastException, while a null passes the
        // cast and yields a null URL.
        return extractImageUrl((AdmAdBean) ad);
    }

    @Override
    public boolean clickAdImp(Object ad, View topView) {
        return handleClick((AdmAdBean) ad, topView);
    }

    @Override
    public void onADExposureImp(Object ad) {
        recordImpression((AdmAdBean) ad);
    }

    @Override
    protected String getLogTag() {
        return "Banner_AdMob";
    }

    public void setAdmAd(AdmAd admAd) {
        this.admAd = admAd;
    }

    public String extractImageUrl(AdmAdBean admAdBean) {
        if (admAdBean != null) {
            return admAdBean.getImageUrl();
        }
        return null;
    }

    /**
     * 点击回调方法
     */
    public boolean handleClick(AdmAdBean admAdBean, View view) {
        // The click is forwarded with the top click view, not the view argument. This method
        // returns true only when the click was forwarded.
        if (admAdBean != null && getTopClickView() != null && admAd != null) {
            admAd.bannerHandleClick(getTopClickView(), admAdBean);
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The AdmAd is released after the base teardown, and releaseAd nulls the field so a second
        // destroy does not call onDestroy again.
        releaseAd();
    }

    public void recordImpression(AdmAdBean admAdBean) {
        if (admAdBean != null) {
            // Unlike handleClick, this reports no result: a missing AdmAd or top click view
            // silently skips the impression.
            if (admAd != null && getTopClickView() != null) {
                admAd.bannerRecordImpression(getTopClickView(), admAdBean);
            }
        }
    }

    private void releaseAd() {
        if (admAd != null) {
            admAd.onDestroy();
            admAd = null;
        }
    }

}
