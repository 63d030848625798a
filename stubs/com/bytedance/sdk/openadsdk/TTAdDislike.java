package com.bytedance.sdk.openadsdk;

/** Stand-in for the Toutiao ad SDK's dislike dialog callback. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
