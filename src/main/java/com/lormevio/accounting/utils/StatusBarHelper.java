/*
 * One shared instance sets the window's status bar to the offline or the online colour resource;
 * callers pick the method from the connection state they observed.
 */
package com.lormevio.accounting.utils;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

import com.lormevio.accounting.R;

/** Colours the status bar to tell whether the device is online. */
public final class StatusBarHelper {

    private static final StatusBarHelper INSTANCE = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return INSTANCE;
    }

    public void applyOffline(Activity activity) {
        // Window.setStatusBarColor exists from API level 21 on.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar_offline));
    }

    public void applyOnline(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar_online));
    }
}
