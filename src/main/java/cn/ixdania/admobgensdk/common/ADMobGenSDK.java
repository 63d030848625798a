/*
 * Keeps the SDK's process-wide state in one lazily created instance. initSdk checks its arguments
 * and stores the platforms, layout resource and application context. Only in the app's main
 * process does it record the appId and start AdConfigManager. The later getters read this state,
 * and getAdMobSdkContext throws until initSdk has stored a context. isWifi uses that context; the
 * screen-size methods measure a given Activity once and cache the result.
 */
package cn.ixdania.admobgensdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.ixdania.admobgensdk.biz.manager.AdConfigManager;

import java.lang.reflect.Method;
import java.util.List;

// 类说明：SDK初始化类
public class ADMobGenSDK {
    private static ADMobGenSDK sInstance;
    private String appId;
    private Context appContext;
    /**
     * Becomes true once "AdMob" is found among the platforms; initSdk throws while it is still
     * false.
     */
    private boolean adMobInited = false;

    private String[] platforms;
    private int downLoadTipLayoutRes;
    /**
     * Index 0 holds the width and index 1 the height, in pixels; zeros mean not yet measured.
     */
    private int[] screenSize = new int[2];    // 屏幕宽度和高度

    private ADMobGenSDK() {
    }

    /**
     * The null check runs again inside the lock, so two threads racing here still build only one
     * instance.
     */
    public static ADMobGenSDK instance() {
        if (sInstance == null) {
            synchronized (ADMobGenSDK.class) {
                if (sInstance == null) {
                    sInstance = new ADMobGenSDK();
                }
            }
        }
        return sInstance;
    }

    public void initSdk(Context ctx, String appId, boolean isTestEnvironment, String... platforms) {
        // Uses 0 as the download-tip layout resource.
        initSdk(ctx, appId, isTestEnvironment, 0, platforms);
    }

    /**
     * The checks run in order: context, appId, platforms, then AdMob. Any failure throws before
     * the platforms, layout resource or context are stored.
     */
    public void initSdk(Context ctx, String appId, boolean isTestEnvironment, int downLoadTipLayoutRes, String... platforms) {

        if (ctx == null) {
            throw new RuntimeException("the context is null !!");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("appId must not be empty !!");
        }

        if (platforms == null || platforms.length <= 0) {
            throw new RuntimeException("platforms must not be empty !!");
        }

        // The match is exact and case-sensitive, so "admob" does not count.
        for (String name : platforms) {
            if (name.equals("AdMob")) {
                adMobInited = true;
            }
        }

        if (!adMobInited) {
            throw new RuntimeException("AdMob must be inited !!");
        }

        // 保存初始化配置结果
        this.platforms = platforms;
        this.downLoadTipLayoutRes = downLoadTipLayoutRes;
        // Stores the application-wide context instead of the caller's component.
        appContext = ctx.getApplicationContext();
        try {
            // 防止在多进程下启动多次SDK
            String processName = getProcessName(ctx);
            // By default the main process is named after the package. A process such as
            // "pkg:remote" does not match, and neither does a null name, so startSdk is skipped.
            boolean defaultProcess = ctx.getPackageName().equals(processName);
            if (defaultProcess) {
                // 只在UI主进程下做初始化
                startSdk(appId, isTestEnvironment);
            }
        } catch (Exception e) {
            // Failures in process lookup or config init are only printed, so initSdk returns
            // normally and appId may stay unset.
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the running process whose pid equals this process's pid. Returns null if
     * the service, the list or a matching name is missing.
     */
    private String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }


    // 获取广告Context
    public Context getAdMobSdkContext() {
        if (appContext == null) {
            throw new RuntimeException("the context is null, please init sdk first !!");
        }
        return appContext;
    }

    public String[] getPlatforms() {
        return platforms;
    }

    public String getAppId() {
        // Set only by startSdk, so it is null before init or when init ran outside the main
        // process.
        return appId;
    }

    private void startSdk(String appId, boolean isTestEnvironment) {
        this.appId = appId;
        AdConfigManager.getInstance().init(isTestEnvironment, appContext);
    }

    public int getDownLoadTip() {
        return AdConfigManager.getInstance().getDownLoadTip();
    }

    public int getDownLoadTipLayoutRes() {
        return this.downLoadTipLayoutRes;
    }

    public boolean isWifi() {
        NetworkInfo activeNetworkInfo = null;
        try {
            // getAdMobSdkContext throwing before init is caught here, so the method then returns
            // false instead of throwing.
            ConnectivityManager connMgr = (ConnectivityManager) getAdMobSdkContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                activeNetworkInfo = connMgr.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (activeNetworkInfo != null && ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType());
    }

    public int getScreenWidth(Activity activity) {
        // Only the first successful measurement counts; later calls return the cached size,
        // whichever Activity is passed.
        initScreenSize(activity);
        return screenSize[0];
    }

    public int getScreenHeight(Activity activity) {
        initScreenSize(activity);
        return screenSize[1];
    }


    private void initScreenSize(Activity activity) {
        // The cache is used only when both sizes are positive, so a failed measurement is tried
        // again on the next call.
        if (screenSize[0] > 0 && screenSize[1] > 0) {
            return;
        }
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // Calls getRealMetrics through reflection to get the full display size. A failure or
            // non-positive result falls back to the resource metrics.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                screenSize[0] = metrics.widthPixels;
                screenSize[1] = metrics.heightPixels;
            } else {
                initScreenSizeFromResources(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            initScreenSizeFromResources(activity);
        }
    }

    /**
     * If this also fails, the sizes stay zero and the getters return 0.
     */
    private void initScreenSizeFromResources(Activity activity) {
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getSdkName() {
        return "cn.ixdania.admobgensdk";
    }
}
