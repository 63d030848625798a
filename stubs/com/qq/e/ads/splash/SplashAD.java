package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the GDT ad SDK's splash ad; nothing is fetched. Built with a placement id, it puts a
 * placeholder ad in the container, presents and exposes it, ticks for five seconds and dismisses it;
 * a tap on the ad is a click, a tap on the skip view dismisses it at once. An empty placement id has no ad.
 */
public class SplashAD {
    private final SplashADListener listener;
    private CountDownTimer countDown;
    private boolean dismissed;

    public SplashAD(Activity activity, final ViewGroup container, View skipContainer, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(posId)) {
            main.post(() -> listener.onNoAD(new AdError(5004, "no ad for placement")));
            return;
        }
        final TextView ad = new TextView(activity);
        ad.setText("GDT splash ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(25, 118, 210));
        ad.setOnClickListener(v -> listener.onADClicked());
        if (skipContainer != null) {
            skipContainer.setOnClickListener(v -> dismiss());
        }
        main.post(() -> {
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            countDown = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    listener.onADTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    dismiss();
                }
            }.start();
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            if (countDown != null) {
                countDown.cancel();
            }
            listener.onADDismissed();
        }
    }
}
