/*
 * Shows a splash ad inside a full-screen RelativeLayout. createSplashContainer builds that layout
 * once per controller and returns the same one on later calls. loadAd may swap in a layout
 * supplied by the caller, then constructs a SplashAD bound to it, the skip view, the configured
 * ids and a SplashListenerAdapter for the callback. The constructor is the only call made on the
 * SplashAD here, and the return value only reports whether it was built. destroyAd drops the
 * SplashAD reference.
 */
package cn.ixdania.admobgensdk.gdt.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ixdania.admobgensdk.ad.IADMobGenAd;
import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.entity.IADMobGenConfiguration;
import cn.ixdania.admobgensdk.entity.IADMobGenSplashAdController;
import cn.ixdania.admobgensdk.gdt.b.SplashListenerAdapter;

import com.qq.e.ads.splash.SplashAD;

public class ADMobGenSplashAdControllerImp implements IADMobGenSplashAdController {
    private SplashAD splashAd;//开屏对象
    private RelativeLayout container;//事件处理viewGroup

    @Override
    public RelativeLayout createSplashContainer(IADMobGenAd iadMobGenAd) {
        // Returns the cached container unchanged when the ad is missing or destroyed, or when a
        // container already exists; before the first build that value is null.
        if (iadMobGenAd == null || iadMobGenAd.isDestroy() || container != null) {
            return container;
        }
        container = new RelativeLayout(iadMobGenAd.getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        // The empty listener makes the container clickable, so taps on it are consumed instead of
        // reaching views beneath.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //空实现，仅拦截点击
            }
        });
        return container;
    }

    @Override
    public boolean loadAd(IADMobGenAd iadMobGenAd, RelativeLayout relativeLayout,
                          IADMobGenConfiguration iadMobGenConfiguration,
                          ADMobGenSplashAdListener callback, View skipContainer) {
        if (relativeLayout == null) {
            return false;
        }
        // The passed layout becomes the tracked container even when the ad or configuration check
        // below then returns false.
        if (relativeLayout != container) {
            container = relativeLayout;
        }
        if (iadMobGenAd == null || iadMobGenAd.isDestroy() || iadMobGenConfiguration == null) {
            return false;
        }
        splashAd = new SplashAD(iadMobGenAd.getActivity(), relativeLayout, skipContainer,
                iadMobGenConfiguration.getAppId(), iadMobGenConfiguration.getSplashId(),
                new SplashListenerAdapter(callback), 3000);
        return true;
    }

    @Override
    public void destroyAd() {
        splashAd = null;
    }
}
