package com.bytedance.sdk.openadsdk;

/** Stand-in for the Toutiao ad SDK's constants. */
public final class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;

    private TTAdConstant() {
    }
}
