/*
 * Channel through which a platform's information ad load reports failure, the received view,
 * exposure and clicks, and reads back the ad and its configuration.
 */
package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.ad.information.ADMobGenInformation;
import cn.ixdania.admobgensdk.ad.information.IADMobGenInformation;

// 类说明：信息流广告回调, from a platform to the SDK
public interface IADMobGenInformationAdCallBack {
    void onADFailed(String error);

    void onADReceiv(IADMobGenInformationView informationView);

    void onADExposure();

    void onADClick();

    ADMobGenInformation getAdMobGenInformation();

    IADMobGenInformation getIadMobGenInformation();

    IADMobGenConfiguration getConfiguration();
}
