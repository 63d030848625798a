package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for a loaded Toutiao banner ad: a placeholder view (a landing-page ad, not a download). Once
 * the interaction listener is set, it shows; a tap is a click.
 */
class BannerAd implements TTBannerAd {
    private final TextView view;

    BannerAd(Context context) {
        view = new TextView(context);
        view.setText("Toutiao banner ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(211, 47, 47));
    }

    @Override
    public View getBannerView() {
        return view;
    }

    @Override
    public int getInteractionType() {
        return 3;
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    @Override
    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
    }

    @Override
    public void setBannerInteractionListener(final AdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
        view.post(() -> listener.onAdShow(view, getInteractionType()));
    }
}
