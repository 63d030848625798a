package cn.ixdania.admobgensdk.entity;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;

// 类说明：下载提示类型 (the backend's downLoadTip): 0 never asks, 1 always asks, 2 asks unless on Wi-Fi
public final class DownloadTipType {
    private DownloadTipType() {
    }

    public static boolean needShowTipDialog() {
        int tip = ADMobGenSDK.instance().getDownLoadTip();
        return tip == 1 || (tip == 2 && !ADMobGenSDK.instance().isWifi());
    }
}
