package com.iflytek.voiceads;

import java.util.List;

/** Stand-in for the iFlytek ad SDK's native ad listener. */
public interface IFLYNativeListener {
    void onADLoaded(List<NativeADDataRef> ads);

    void onAdFailed(AdError error);

    /** The user confirmed a download. */
    void onConfirm();

    /** The user cancelled a download. */
    void onCancel();
}
