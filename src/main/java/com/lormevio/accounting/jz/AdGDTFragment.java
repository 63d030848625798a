/*
 * Shows a splash ad from the com.qq.e splash SDK on the start screen, then hands control to
 * StartActivity.goToMain. onCreateView first checks four runtime permissions. If any is missing,
 * it requests them and heads for the main screen without loading an ad; otherwise it builds a
 * SplashAD that reports back through the SplashADListener methods here. The resumed flag is shared
 * by the lifecycle callbacks and proceedWhenReady, so a dismissal that happens while the fragment
 * is paused is acted on only at the next onResume. A failed load waits on the main-thread handler,
 * which onDestroy clears.
 */
package com.lormevio.accounting.jz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.functions.Consumer;

import com.lormevio.accounting.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class AdGDTFragment extends BaseFragment implements SplashADListener {
    /**
     * Filled in by onADTick with the remaining whole seconds through %d.
     */
    private static final String skipTextFormat = "点击跳过 %d";
    /**
     * Checked one by one in collectMissingPermissions; any permission not yet granted stops
     * onCreateView from loading the ad.
     */
    private static final String[] requiredPermissions = {
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * True while the fragment is in the foreground, but proceedWhenReady also sets it while paused
     * to record a dismissal that onResume must act on.
     */
    public boolean resumed = false;
    /**
     * Minimum milliseconds, counted from loadStartTime, before onNoAD moves on to the main screen.
     */
    private int minShowTime = 2000;
    private long loadStartTime = 0;
    /**
     * Bound to the main looper so the delayed move to the main screen runs on the UI thread;
     * onDestroy removes its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by collectMissingPermissions and read by onCreateView and requestMissingPermissions.
     */
    List<String> missingPermissions = new ArrayList<>();

    private void collectMissingPermissions() {
        for (String requiredPermission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermission);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the branch below, which uses this list to choose between requesting
        // permissions and loading the ad.
        collectMissingPermissions();
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_ad_gdt, container, false);
        ViewGroup splashContainer = (ViewGroup) view.findViewById(R.id.splash_container);
        skipView = (TextView) view.findViewById(R.id.skip_view);
        splashHolder = (ImageView) view.findViewById(R.id.splash_holder);
        if (!missingPermissions.isEmpty()) {
            requestMissingPermissions();
        } else {
            // Passes the skip view as the SDK's custom skip control and this fragment as the
            // listener, so every ad event comes back to the callbacks below.
            loadSplashAd(activity, splashContainer, skipView, getGdtAppId(), getSplashPosId(), this, 0);
        }

        view.findViewById(R.id.tv_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartActivity) activity).setOpenVipOnMain(true);
                // The VIP link skips the ad entirely after flagging StartActivity to open VIP on
                // the main screen.
                enterMainActivity();
            }
        });
        return view;
    }

    private void requestMissingPermissions() {
        // Below Android M, permissions are granted at install time, so there is nothing to ask and
        // the app goes straight on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missingPermissions.isEmpty()) {
            enterMainActivity();
        } else {
            RxPermissions request = new RxPermissions(activity);
            // requestEach emits one Permission per requested name, and onResult calls
            // enterMainActivity for each of them whether granted or not; no ad is loaded on this
            // path.
            addDisposable(request.requestEach(missingPermissions.toArray(new String[missingPermissions.size()])).subscribe(new Consumer() {
                @Override
                public void accept(Object result) throws Exception {
                    onResult((Permission) result);
                }

                public void onResult(Permission result) throws Exception {
                    enterMainActivity();
                }
            }));
        }
    }

    private void enterMainActivity() {
        // Skips navigation when the fragment has no activity.
        if (activity != null) {
            ((StartActivity) activity).goToMain();
        }
    }

    /**
     * 拉取开屏广告，并记录开始拉取的时间。
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param appId         应用ID
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void loadSplashAd(Activity activity, ViewGroup adContainer, View skipContainer, String appId,
        String posId, SplashADListener adListener, int fetchDelay) {
        // Recorded before the SDK call so onNoAD can measure how long the fetch has taken.
        loadStartTime = System.currentTimeMillis();
        // Constructing SplashAD starts the fetch; the instance is kept in splashAd.
        splashAd = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        splashHolder.setVisibility(View.INVISIBLE); // 广告展示后隐藏预设的开屏图片
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    /**
     * 倒计时回调，在跳过按钮上显示剩余秒数
     *
     * @param millisUntilFinished 剩余的毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds to the nearest second; for example, 2600 ms shows 3 and 2400 ms shows 2.
        skipView.setText(String.format(skipTextFormat, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // Goes through proceedWhenReady rather than straight to the main screen, so a dismissal
        // while paused waits for onResume.
        proceedWhenReady();
    }

    /**
     * 拉取广告失败的回调，从开始拉取起至少等待 minShowTime 毫秒后进入app的主页面
     *
     * @param adError 失败的原因详情
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
            adError.getErrorMsg()));
        long elapsed = System.currentTimeMillis() - loadStartTime;
        // Example: a failure after 500 ms waits 1500 ms more; after 2500 ms, or exactly 2000 ms,
        // it goes on at once.
        long delay = elapsed > minShowTime ? 0 : minShowTime - elapsed;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enterMainActivity();
            }
        }, delay);
    }

    /**
     * 界面在前台时直接进入主页面，否则记下状态，等回到前台时再进入。
     */
    private void proceedWhenReady() {
        // Dismissed in the foreground: leave now. Dismissed while paused: set the flag, so the
        // next onResume sees it and calls back here.
        if (resumed) {
            enterMainActivity();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes a later onADDismissed defer instead of navigating.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace: after a dismissal while paused, resumed is true here, so this calls
        // proceedWhenReady, which finds it true and enters the main screen. On a normal resume it
        // is false and nothing happens.
        if (resumed) {
            proceedWhenReady();
        }
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed enterMainActivity posted by onNoAD, so it does not run after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private String getGdtAppId(){
        // The switch subject is a fixed literal that matches none of the case labels, so the
        // method always returns the value after the switch.
        switch ("com.zhangbu.jz"){
            case "com.koudai":
                return "";
            case "com.jz.belnorex":
                return "YOUR_GDT_APP_ID_BELNOREX";
            case "com.jizgj":
                return "YOUR_GDT_APP_ID_JIZGJ";
            case "com.zgben.jz":
                return "YOUR_GDT_APP_ID_ZGBEN";
            case "com.jyjzb":
                return "YOUR_GDT_APP_ID_JYJZB";
            case "com.lanren.jz":
                return "YOUR_GDT_APP_ID_LANREN";
            case "com.ttjz":
                return "YOUR_GDT_APP_ID_TTJZ";
        }
        return "YOUR_GDT_APP_ID_BELNOREX";
    }
    private String getSplashPosId(){
        // Switches on the same fixed literal as getGdtAppId, so this likewise always returns the
        // value after the switch.
        switch ("com.zhangbu.jz"){
            case "com.koudai":
                return "";
            case "com.jz.belnorex":
                return "YOUR_GDT_POS_ID_BELNOREX";
            case "com.jizgj":
                return "YOUR_GDT_POS_ID_JIZGJ";
            case "com.zgben.jz":
                return "YOUR_GDT_POS_ID_ZGBEN";
            case "com.jyjzb":
                return "YOUR_GDT_POS_ID_JYJZB";
            case "com.lanren.jz":
                return "YOUR_GDT_POS_ID_LANREN";
            case "com.ttjz":
                return "YOUR_GDT_POS_ID_TTJZ";
        }
        return "YOUR_GDT_POS_ID_BELNOREX";
    }
}
