package com.baidu.mobads;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK's splash ad; nothing is fetched. Built with a placement id, it puts a
 * placeholder ad in the container, presents it and dismisses it after five seconds; a tap is a click.
 * An empty placement id fails.
 */
public class SplashAd {
    private CountDownTimer countDown;

    public SplashAd(Activity activity, final ViewGroup container, final SplashAdListener listener, String adPlaceId) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(adPlaceId)) {
            main.post(() -> listener.onAdFailed("no ad for placement"));
            return;
        }
        final TextView ad = new TextView(activity);
        ad.setText("Baidu splash ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(56, 142, 60));
        ad.setOnClickListener(v -> listener.onAdClick());
        main.post(() -> {
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            countDown = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    listener.onAdDismissed();
                }
            }.start();
        });
    }

    public void destroy() {
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
