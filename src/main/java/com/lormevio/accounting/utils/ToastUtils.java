/*
 * Toast helpers; showToast shortens a toast by cancelling it after a delay.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** Shows the toast for the given milliseconds only. */
    public static void showToast(final Toast toast, int millis) {
        toast.show();
        // A main-looper Handler runs cancel on the UI thread whatever thread calls; a delay longer
        // than the toast's own duration has no visible effect.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, millis);
    }
}
