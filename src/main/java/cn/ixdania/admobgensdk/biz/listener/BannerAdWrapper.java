/*
 * Relays banner ad events from an ad platform to the banner view's own listener while sending
 * request, success, display and click reports. Each receive clears the click and display flags, so
 * those reports count once per received ad. The exposure record is kept only once per wrapper.
 * Baidu exposures take their own path and report again when an exposure repeats.
 */
package cn.ixdania.admobgensdk.biz.listener;

import cn.ixdania.admobgensdk.ad.banner.ADMobGenBannerView;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenBannerAdListener;
import cn.ixdania.admobgensdk.biz.exposure.ExposureRecorder;
import cn.ixdania.admobgensdk.stats.report.AdReporter;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

public class BannerAdWrapper extends BaseAdWrapper<ADMobGenBannerView> implements ADMobGenBannerAdListener {

    protected boolean received;
    private boolean displayed;
    private boolean clicked;
    private boolean exposureReported;

    public BannerAdWrapper(ADMobGenBannerView adMobGenAd, IADMobGenConfiguration configuration) {
        super(adMobGenAd, configuration);
    }

    @Override
    public void onADReceiv() {
        super.onADReceiv();
        reportRequest();
        AdReporter.report(sdkName,adPosId,"success");
        clicked = false;
        displayed = false;
        received = true;
    }

    @Override
    public void onADClick() {
        super.onADClick();
        // Only the first click after each receive is reported; later clicks still reach the
        // listener through the base call above.
        if(!clicked)
        {
            AdReporter.report(sdkName,adPosId,"click");
        }
        clicked = true;
    }

    @Override
    public void onADExposure() {

        // Never reset, so the exposure recorder sees this position once per wrapper even across
        // several receives.
        if(!exposureReported)
        {
            exposureReported = true;
            ExposureRecorder.getInstance().record(adPosId);
        }

        if(hasListener()){
            adRef.get().getListener().onADExposure();
        }
        // For Baidu, an exposure after a display counts as a new ad: request and success are sent
        // again, and clicked is set so no click report follows until the next receive. Display is
        // reported on every Baidu exposure.
        if ("baidu".equalsIgnoreCase(sdkName)) {//百度特殊处理
            if (displayed) {//重复曝光时补报请求和成功
                clicked = true;
                reportRequest();
                AdReporter.report(sdkName, adPosId, "success");
            }
            AdReporter.report(sdkName, adPosId, "display");
        } else {
            if (!displayed) {
                AdReporter.report(sdkName, adPosId, "display");
            }
        }
        displayed = true;
    }

    protected void reportRequest()
    {
        AdReporter.report(sdkName, adPosId, "request");
    }
}
