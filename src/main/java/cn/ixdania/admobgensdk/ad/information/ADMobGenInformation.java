package cn.ixdania.admobgensdk.ad.information;

import android.app.Activity;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenInformationAdListener;
import cn.ixdania.admobgensdk.biz.base.BaseAd;

/**
 * 信息流广告: each loaded ad reaches the listener as an IADMobGenInformation, whose view the app shows,
 * renders and reports exposed.
 */
public final class ADMobGenInformation extends BaseAd<ADMobGenInformationAdListener, ADMobGenInformation> {
    private final int informationAdType;

    /** @param informationAdType 广告样式 */
    public ADMobGenInformation(Activity activity, int informationAdType) {
        super(activity, 1004);
        this.informationAdType = informationAdType;
    }

    public int getInformationAdType() {
        return informationAdType;
    }

    /** GDT videos play on Wi-Fi only. */
    public boolean isGdtAutoPlayWithNotWifi() {
        return false;
    }

    public boolean isGdtAutoPlayMuted() {
        return true;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        if (adLoader != null) {
            adLoader.requestAd();
        } else if (getListener() != null) {
            getListener().onADFailed("create mobAdHelper error");
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        setListener(null);
    }

    @Override
    public ADMobGenInformation getParam() {
        return this;
    }
}
