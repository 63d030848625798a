/*
 * Contract for one feed ad backed by a view: callers render it, take its view, report exposure,
 * attach a video listener, and must destroy it when finished.
 */
package cn.ixdania.admobgensdk.ad.information;

import android.view.View;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenVideoListener;

public interface IADMobGenInformation {

    /**
     * 注册点击(曝光)
     */
    public void onExposured();

    /**
     * 设置广告行为监听器
     */
    public void setADMobGenVideoListener(ADMobGenVideoListener adLitener);

    /**
     * 销毁广告(必须调用)
     */
    public void destroy();

    boolean isDestroy();

    public View getInformationAdView();

    public void render();

    /**
     * 广告类型
     */
    int getInformationAdType();

    public boolean isVideo();
}
