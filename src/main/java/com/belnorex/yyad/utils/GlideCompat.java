package com.belnorex.yyad.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Decides whether an image load may start for an Activity, fragment, View or Context. Off the main
 * thread the answer is yes; on it, the owning activity must be neither finishing nor destroyed.
 * The Context, fragment and View overloads each find an Activity and pass it to the Activity
 * overload.
 */
public class GlideCompat {

    @Nullable
    private static Activity findActivity(@NonNull Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @NonNull
    public static Boolean canDoRequest(final @NonNull Activity activity) {
        // isDestroyed exists only from JELLY_BEAN_MR1, so older releases check isFinishing alone.
        return !isMainThread() ||
                (!activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()));

    }

    @Deprecated
    @NonNull
    public static Boolean canDoRequest(final @NonNull Fragment fragment) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            // A fragment not attached to an activity is refused.
            return false;
        }

        return canDoRequest(activity);
    }

    @NonNull
    public static Boolean canDoRequest(Context context) {
        if (context == null) {
            return false;
        }

        // The application context is not tied to any screen, so it is accepted without further
        // checks.
        if (!isMainThread() || context instanceof Application) {
            return true;
        }

        if (context instanceof Activity) {
            return canDoRequest((Activity) context);
        } else if (context instanceof ContextWrapper) {
            // Unwraps one wrapper level and recurses. A Context that is neither a wrapper nor an
            // Activity is accepted.
            return canDoRequest(((ContextWrapper) context).getBaseContext());
        }

        return true;
    }

    @NonNull
    public static Boolean canDoRequest(final @NonNull android.support.v4.app.Fragment fragment) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }

        return canDoRequest(activity);
    }

    @NonNull
    public static Boolean canDoRequest(final @NonNull View view) {
        if (view.getContext() == null) {
            return false;
        }

        if (!isMainThread()) {
            return true;
        }

        Activity activity = findActivity(view.getContext());
        if (activity == null) {
            // A view whose context chain holds no Activity is accepted.
            return true;
        }

        return canDoRequest(activity);
    }
}
