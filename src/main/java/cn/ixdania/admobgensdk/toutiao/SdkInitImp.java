/*
 * Stores the app id and app name for the ad SDK in static fields and starts the SDK lazily. init
 * only parses the configured app id, split on '|', into those fields. The first getAdManager call
 * runs TTAdSdk.init with a config built from them, then sets a flag so later calls skip it. init
 * must therefore run before the first getAdManager call for its values to be used.
 */
package cn.ixdania.admobgensdk.toutiao;

import cn.ixdania.admobgensdk.common.ADMobGenSDK;
import cn.ixdania.admobgensdk.common.ISdkInit;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 头条sdk初始化
 */
public class SdkInitImp implements ISdkInit {

    private static String appId;
    private static String appName;
    /**
     * Set once and never cleared, so values stored by init after the first getAdManager call are
     * not passed to the SDK.
     */
    private static boolean initialized = false;

    /**
     * 获取头条广告管理器
     * @return TTAdManager
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            TTAdSdk.init(ADMobGenSDK.instance().getAdMobSdkContext(), buildConfig(appId, appName));
            initialized = true;
        }
        return TTAdSdk.getAdManager();
    }

    @Override
    public void init(IADMobGenConfiguration iadMobGenConfiguration) {
        if (iadMobGenConfiguration == null) {
            return;
        }
        String appIdName = iadMobGenConfiguration.getAppId();
        if (appIdName == null || appIdName.length() == 0) {
            return;
        }
        // For example, "123|MyApp" gives appId "123" and appName "MyApp". "123" alone leaves
        // appName as it was, and buildConfig turns a null name into "toutiao". A value made only
        // of separators, such as "|", splits to an empty array and is ignored.
        String[] appIds = appIdName.split("\\|");
        if (appIds.length == 0) {
            return;
        }
        appId = appIds[0];
        if (appIds.length > 1) {
            appName = appIds[1];
        }
    }

    /**
     * 初始化时需要的配置对象
     * @param appId 应用appId
     * @param appName 应用名称
     * @return TTAdConfig
     */
    private static TTAdConfig buildConfig(String appId, String appName){
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName == null ? "toutiao" : appName) //appName
                .titleBarTheme(0) //落地页主题
                .allowShowNotify(true) //是否允许sdk弹出通知栏提示,默认允许
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 2, 3, 5, 1) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }

    @Override
    public String getPlatform() {
        return "toutiao";
    }
}
