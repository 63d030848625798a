package com.baidu.c.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;

/**
 * Stand-in for the Baidu ad SDK's native ad loader (the SDK's own shortened names); nothing is fetched.
 * A request with a placement id answers one ad response; an empty id fails.
 */
public class c_2 {
    private final String placeId;
    private a_2 listener;

    public c_2(Activity activity, String placeId, a_2 listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    /** Makes the request. */
    public void a(f_2 parameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(placeId)) {
                listener.a(com.baidu.c.a.a_2.LOAD_AD_FAILED);
            } else {
                listener.a(Collections.singletonList(new b_2()));
            }
        });
    }

    /** Destroys the loader: no answer is delivered after this. */
    public void a() {
        listener = null;
    }

    /** The loader's listener. */
    public interface a_2 {
        void a(com.baidu.c.a.a_2 errorCode);

        void a(java.util.List<b_2> responses);
    }
}
