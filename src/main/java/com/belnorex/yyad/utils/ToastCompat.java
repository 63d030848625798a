package com.belnorex.yyad.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;


/**
 * Shows a toast either as a plain system Toast or, when built from an Activity whose app has
 * notifications disabled, by adding the Toast's view to the activity's window and removing it
 * after a timer. Only one custom toast is tracked at a time, in the static lastToast, and show
 * cancels the previous one first.
 */
public class ToastCompat {
    private ToastCompat(Context context, CharSequence text, int duration) {
        // The Toast is always created on the application context; in custom mode only its view is
        // reused.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        // System toasts may be suppressed while notifications are disabled, so only that case,
        // with an Activity context, takes the custom path.
        useSystemToast = !(context instanceof Activity) || NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (useSystemToast) return;

        toastView = new FrameLayout(context) {
            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                // Removes the view as soon as its window is hidden, for example when the activity
                // goes to the background.
                if (visibility != View.VISIBLE) {
                    cancel();
                }
            }
        };
        toastView.addView(toast.getView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = -1;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Placed at the bottom centre, 200 pixels above the edge. It takes neither focus nor
        // touches, so the activity underneath stays usable.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = 200;

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        };
    }

    private Toast toast;
    private Runnable hideRunnable;
    private FrameLayout toastView;
    private WindowManager.LayoutParams layoutParams;
    private boolean useSystemToast = false;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ToastCompat lastToast;

    public static ToastCompat makeText(Context context, @StringRes int resId, int duration)
            throws Resources.NotFoundException {
        return makeText(context, context.getResources().getText(resId), duration);
    }


    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(context, text, duration);
    }


    public void cancel() {
        if (useSystemToast) {
            toast.cancel();
            return;
        }

        // A second cancel returns here, because the first one sets these fields to null.
        if (hideRunnable == null || toastView == null) return;

        mainHandler.removeCallbacks(hideRunnable);

        WindowManager windowManager = (WindowManager) toastView.getContext().getSystemService(Context.WINDOW_SERVICE);
        // removeView is called only while the view is still attached.
        if (windowManager != null && toastView.getParent() != null) {
            try {
                windowManager.removeView(toastView);
            } catch (Throwable e) {
                Log.e("ToastCompat", "Cancel toast failed!", e);
            }
        }

        toastView = null;
        hideRunnable = null;
        layoutParams = null;
        // Clears the static tracker so show does not cancel this toast again.
        lastToast = null;
    }

    public void show() {
        if (lastToast != null) {
            lastToast.cancel();
        }

        if (useSystemToast) {
            toast.show();
            return;
        }

        WindowManager windowManager = (WindowManager) toastView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }

        try {
            windowManager.addView(toastView, layoutParams);

            // LENGTH_SHORT stays up for 2000 ms and any other duration for 3000 ms.
            int delay = toast.getDuration() == Toast.LENGTH_SHORT ? 2000 : 3000;
            mainHandler.postDelayed(hideRunnable, delay);

            // Recorded only after addView succeeds, so the next toast never cancels one that
            // failed to show.
            lastToast = this;
        } catch (Throwable t) {
            Log.e("ToastCompat", "show Toast failed!", t);
        }
    }
}
