package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Toutiao ad SDK's ad loader; nothing is fetched. A request with a code id (and an app
 * id given at init) gets placeholder ads (splash, banner, the asked number of feed ads, reward video);
 * otherwise it errors.
 */
public class TTAdNative {
    private final Context context;
    private final TTAdConfig config;

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * The timeout is ignored and onTimeout is never called, unlike the real SDK, which calls it
     * when no splash ad arrives in time.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        answer(slot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    public void loadBannerAd(final AdSlot slot, final BannerAdListener listener) {
        answer(slot, listener::onError, () -> listener.onBannerAdLoad(new BannerAd(context)));
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        answer(slot, listener::onError, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            // Always exactly the asked count, whereas the real SDK may answer with fewer.
            for (int i = 1; i <= slot.getAdCount(); i++) {
                ads.add(new FeedAd(context, i));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new RewardVideoAd());
            // Reported at once here; the real SDK reports it once the video has downloaded.
            listener.onRewardVideoCached();
        });
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private void answer(AdSlot slot, ErrorListener error, Runnable load) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This fails only on an empty app or code id, always with 20001, whereas the real SDK
            // fetches over the network and reports many codes.
            if (TextUtils.isEmpty(config.getAppId()) || TextUtils.isEmpty(slot.getCodeId())) {
                error.onError(20001, "no ad for code id");
            } else {
                load.run();
            }
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
