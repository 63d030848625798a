package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Stand-in for the Toutiao ad SDK's banner ad. */
public interface TTBannerAd {
    View getBannerView();

    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback);

    void setBannerInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
