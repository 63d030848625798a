package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Stand-in for the Toutiao ad SDK's native (feed) ad. */
public interface TTNativeAd {
    /**
     * Far fewer members than the real interface, which also offers, for example, getIcon and
     * getButtonText.
     */
    String getTitle();

    String getDescription();

    List<TTImage> getImageList();

    int getInteractionType();

    /** 5 is a video ad. */
    int getImageMode();

    View getAdView();

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);

    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
