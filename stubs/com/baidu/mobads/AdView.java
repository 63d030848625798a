package com.baidu.mobads;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the Baidu ad SDK's banner view (only used as a type so far). */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
