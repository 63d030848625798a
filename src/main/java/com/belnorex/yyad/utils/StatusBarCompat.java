package com.belnorex.yyad.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helps show dark status bar icons on releases and vendor builds that support them.
 * isDarkStatusBarSupported decides once per process and keeps the answer in a static three-state
 * cache. setLightStatusBar tries the platform flag from M on, then vendor window flags found
 * through reflection. Each reflective step is wrapped, so a missing class, field or method only
 * makes that step report false.
 */
public class StatusBarCompat {
    private static final int UNSUPPORTED = -1;
    private static final int UNDETECTED = 0;
    private static final int SUPPORT = 1;
    /**
     * UNDETECTED until the first isDarkStatusBarSupported call, then SUPPORT or UNSUPPORTED for
     * the rest of the process.
     */
    private static int cachedSupport = UNDETECTED;

    private static String getSystemProperty(String key, String defaultValue) {
        // SystemProperties is a hidden platform class, so it is reached through reflection; any
        // failure returns defaultValue.
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(clz, key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean hasManufacturer() {
        return !TextUtils.isEmpty(Build.MANUFACTURER)
                && Build.MANUFACTURER.toLowerCase().contains("");
    }

    public static boolean isDarkStatusBarSupported(Context context) {
        if (cachedSupport == SUPPORT) {
            return true;
        } else if (cachedSupport == UNSUPPORTED) {
            return false;
        } else {
            // Checked in order: M or later is supported, anything before KITKAT is not, and the
            // releases between depend on the vendor checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cachedSupport = SUPPORT;
                return true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                cachedSupport = UNSUPPORTED;
                return false;
            } else if (hasManufacturer() || isFlyme()) {
                cachedSupport = SUPPORT;
                return true;
            }
            cachedSupport = UNSUPPORTED;
            return false;
        }
    }

    /**
     * "dark" asks for dark icons. The result is true if any of the mechanisms was applied.
     */
    public static boolean setLightStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = setMarshmallowLightStatusBar(window, dark);
        }

        // Because of ||, the second vendor setter runs only when the first one fails.
        if (setMiuiLightStatusBar(window, dark) || setMeizuLightStatusBar(window, dark)) {
            result = true;
        }

        return result;
    }

    public static boolean isFlyme() {
        // Lowercases the property value so the comparison ignores case.
        return getSystemProperty("ro.build.showTheme.id", "").toLowerCase().contains("flyme");
    }

    private static boolean setMarshmallowLightStatusBar(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Keeps the other system UI flags and only sets or clears the light-status-bar bit.
            int systemUiVisibilityFlags = decor.getSystemUiVisibility();
            if (dark) {
                systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibilityFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(systemUiVisibilityFlags);
            return true;
        }
        return false;
    }

    private static boolean setMeizuLightStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads the icon bit from a static field, then sets or clears it in an int field
                // of the window's LayoutParams. setAttributes writes the params back so the window
                // applies them.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    private static boolean setMiuiLightStatusBar(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags(value, mask) changes only the bits in mask: passing the flag as
                // both value and mask sets it, and passing 0 with the flag as mask clears it.
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
