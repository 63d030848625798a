/*
 * Shows a splash ad from the ADMobGen SDK on the start screen, then hands control to
 * StartActivity.goToMain. onCreateView checks six runtime permissions. If any is missing, it
 * requests them and leaves for the main screen without loading; otherwise it loads the ad into a
 * view that stays transparent until the ad arrives. Two flags decide when to leave after the ad:
 * adDone, set when the ad is clicked or closed, and resumed, tracked by onResume and onPause.
 * tryEnterMain navigates only when both are true.
 */
package com.lormevio.accounting.jz;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.reactivex.functions.Consumer;

import cn.ixdania.admobgensdk.ad.listener.ADMobGenSplashAdListener;
import cn.ixdania.admobgensdk.ad.splash.ADMobGenSplashView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.utils.AmountFormatter;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class AdMobileFragment extends BaseFragment {
    private static final String[] requiredPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
    };

    /**
     * Tracks whether the fragment is in the foreground; skipToMain also clears it.
     */
    private boolean resumed = false;
    /**
     * Set once the ad has been clicked or closed, and never cleared.
     */
    private boolean adDone = false;
    private boolean adShown;

    List<String> missingPermissions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        collectMissingPermissions();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_ad_mobile, container, false);
        final LinearLayout adLayout = (LinearLayout) layout.findViewById(R.id.ad_layout);
        // Pads the ad area by the status bar height so the ad starts below it.
        adLayout.setPadding(0, AmountFormatter.getStatusBarHeight(activity), 0, 0);
        final FrameLayout bottomLogo = (FrameLayout) layout.findViewById(R.id.bottom_logo);
        // Both views start transparent and fade in over 100 ms in onADReceiv, so nothing shows if
        // the ad never arrives.
        adLayout.setAlpha(0);
        bottomLogo.setAlpha(0);
        ADMobGenSplashView countdownAdLayout = new ADMobGenSplashView(activity, 0.85);
        countdownAdLayout.setListener(new ADMobGenSplashAdListener() {

            @Override
            public void onADFailed(String s) {
                // A failed load goes straight to the main screen without checking resumed.
                enterMainActivity();
            }

            @Override
            public void onADReceiv() {
                adLayout.animate().alpha(1).setDuration(100).start();
                bottomLogo.animate().alpha(1).setDuration(100).start();
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClick() {
                // A click only marks the ad as done; navigation waits for onResume, for example
                // after the user comes back from the ad's target.
                adDone = true;
            }

            @Override
            public void onAdClose() {
                adDone = true;
                // Closing while in the foreground navigates at once; if the fragment is paused,
                // onResume finishes the job.
                tryEnterMain();
            }
        });
        adLayout.addView(countdownAdLayout);
        // The ad view is already attached, but when permissions are missing, loadAd is never
        // called and the permission path takes over.
        if (!missingPermissions.isEmpty()) {
            requestMissingPermissions();
        }else {
            countdownAdLayout.loadAd();
        }

        layout.findViewById(R.id.tv_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StartActivity) activity).setOpenVipOnMain(true);
                enterMainActivity();
            }
        });
        return layout;
    }

    private void collectMissingPermissions() {
        for (String requiredPermission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermission);
            }
        }
    }

    private void enterMainActivity() {
        if (activity != null) {
            ((StartActivity) activity).goToMain();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Covers an ad that was clicked or closed while the fragment was paused.
        tryEnterMain();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    private void tryEnterMain(){
        if (resumed && adDone){
            skipToMain();
        }
    }

    public void skipToMain(){
        // Clearing resumed first stops another tryEnterMain from navigating again before the next
        // onResume.
        resumed = false;
        enterMainActivity();
    }

    private void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missingPermissions.isEmpty()) {
            enterMainActivity();
        } else {
            RxPermissions request = new RxPermissions(activity);
            // Each Permission emitted by requestEach leads to enterMainActivity, whether it was
            // granted or not.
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
}
