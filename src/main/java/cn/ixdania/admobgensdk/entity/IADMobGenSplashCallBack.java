/*
 * Splash callback interface declaring one download-tip-shown notification method.
 */
package cn.ixdania.admobgensdk.entity;

// 类说明：开屏回调
public interface IADMobGenSplashCallBack {
    void onDownLoadTipShow();
}
