/*
 * One platform's information ad as the SDK sees it: the view to add, rendering, exposure
 * reporting, video listening and release.
 */
package cn.ixdania.admobgensdk.entity;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;

// 类说明：一个平台的信息流广告视图
public interface IADMobGenInformationView {
    View getInformationAdView();

    String getSdkName();

    void render();

    void onExposured();

    boolean isVideo();

    void setADMobGenVideoListener(ADMobGenVideoListener listener);

    void destroy();
}
