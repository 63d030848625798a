package com.bytedance.sdk.openadsdk;

/** Stand-in for the Toutiao ad SDK's reward video ad. */
public interface TTRewardVideoAd {
}
