/*
 * Saves and reads string values in a private SharedPreferences file through a lazily created
 * singleton. The file name comes from the host app's package name and version name, so each app
 * version gets its own file. Both accessors swallow exceptions. putValue writes asynchronously
 * through apply, and getValue returns null for a missing key or any error.
 */
package cn.ixdania.admobgensdk.biz.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ixdania.admobgensdk.util.AppInfoUtil;
import cn.ixdania.admobgensdk.util.DigestUtil;
import cn.ixdania.admobgensdk.common.ADMobGenSDK;

public class PreferenceCache {

    private static PreferenceCache instance;

    private PreferenceCache() {
    }

    public static PreferenceCache getInstance() {
        if (instance == null) {
            synchronized (PreferenceCache.class) {
                if (instance == null) {
                    instance = new PreferenceCache();
                }
            }
        }
        return instance;
    }

    public void putValue(String key, String value) {
        try {
            getPrefs().edit().putString(key, value).apply();
        } catch (Exception e) {
        }
    }

    public String getValue(String key) {
        try {
            return getPrefs().getString(key, null);
        } catch (Exception e) {
        }
        return null;
    }

    private SharedPreferences getPrefs() {
        return ADMobGenSDK.instance().getAdMobSdkContext().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    private String getPrefsName() {
        String packageName = AppInfoUtil.getPackageName(ADMobGenSDK.instance().getAdMobSdkContext());
        String verName = AppInfoUtil.getVersionName(ADMobGenSDK.instance().getAdMobSdkContext());
        // Package a.b with version 2.0 gives a.b_2.0, which is replaced by its md5 digest whenever
        // DigestUtil returns a non-empty string.
        String ret = packageName + "_" + verName;
        String md5 = DigestUtil.md5(ret);
        if (!TextUtils.isEmpty(md5)) {
            ret = md5;
        }
        return ret;
    }
}
