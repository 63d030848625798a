package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Baidu ad SDK's banner view; nothing is fetched. Built with a placement id, it shows a
 * placeholder banner and reports it ready and shown; a tap is a click. An empty placement id fails.
 */
public class AdView extends FrameLayout {
    private AdViewListener listener;

    public AdView(Context context, final String adPlaceId) {
        super(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(adPlaceId)) {
                listener.onAdFailed("no ad for placement");
                return;
            }
            TextView ad = new TextView(context);
            ad.setText("Baidu banner ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(56, 142, 60));
            ad.setOnClickListener(v -> listener.onAdClick(null));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, 150));
            listener.onAdReady(this);
            listener.onAdShow(null);
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    /** No answer is delivered after this. */
    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
