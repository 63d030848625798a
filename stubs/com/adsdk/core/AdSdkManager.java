package com.adsdk.core;

import android.content.Context;

/** Stand-in for the house network's data-gathering SDK: init keeps the context and gathers nothing. */
public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();
    private Context context;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
