package com.iflytek.voiceads;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the iFlytek ad SDK's native ad data: a landing-page ad with no images (nothing is
 * fetched). The first exposure of a shown view counts; clicks are taken.
 */
public class NativeADDataRef {
    private boolean exposed;

    NativeADDataRef() {
    }

    public List<String> getImgUrls() {
        return Collections.emptyList();
    }

    public String getImage() {
        return null;
    }

    public String getIcon() {
        return null;
    }

    public String getAdtype() {
        return "redirect";
    }

    public boolean onExposured(View view) {
        if (exposed || view == null) {
            return false;
        }
        exposed = true;
        return true;
    }

    public void onClicked(View view) {
    }
}
