package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Stand-in for the Toutiao (Pangle) ad SDK's entry point; nothing is fetched. */
public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(context.getApplicationContext(), config);
    }

    /** Null until init. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
