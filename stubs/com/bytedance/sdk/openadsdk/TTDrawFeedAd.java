package com.bytedance.sdk.openadsdk;

/** Stand-in for the Toutiao ad SDK's full-screen video feed ad. */
public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);
}
