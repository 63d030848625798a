package com.baidu.c.a;

import android.view.View;

/** Stand-in for the Baidu ad SDK's native ad response (the SDK's own shortened name): a placeholder ad. */
public class b_2 {
    b_2() {
    }

    public String getTitle() {
        return "Baidu feed ad";
    }

    public String getDesc() {
        return "Placeholder feed ad";
    }

    public String getImageUrl() {
        return "https://baidu.example/feed.png";
    }

    /** Baidu counts the impression; the stand-in has nowhere to send it. */
    public void recordImpression(View view) {
    }

    /** Baidu opens the ad's landing page; the stand-in has none. */
    public void handleClick(View view) {
    }
}
