package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Toutiao ad SDK's manager: makes the ad loaders. */
public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(Context context, TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, config);
    }
}
