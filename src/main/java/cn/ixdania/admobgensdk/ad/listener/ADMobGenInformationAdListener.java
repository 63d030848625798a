package cn.ixdania.admobgensdk.ad.listener;

import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;

/**
 * 信息流广告回调. The no-argument receive, click and close callbacks do nothing; results come through
 * the per-ad overloads.
 */
public abstract class ADMobGenInformationAdListener implements ADMobGenAdListener {
    @Override
    public void onADReceiv() {
    }

    @Override
    public void onADClick() {
    }

    @Override
    public void onAdClose() {
    }

    public abstract void onADReceiv(IADMobGenInformation information);

    public abstract void onADExposure(IADMobGenInformation information);

    public abstract void onADClick(IADMobGenInformation information);
}
