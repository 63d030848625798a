package com.belnorex.yyad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

public class AdUtils {

    /** Opens a web page in the host's web screen. */
    public static void openWebKit(Context context, String url) {
        Intent intent = AdManager.getModuleAdapter().getOpenWebIntent(context, url, null, null, null, false, null);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void closeSilent(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /** Time since the app was first installed; unknown counts as long ago. */
    public static long getInstallTimeMillis(Context context) {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installed;
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * An in-app link {@code jz://<app>/<activity class>?key=value}: the path names the screen and each query
     * parameter becomes a string extra. Null when the path names no class.
     */
    public static Intent parseJumpActivityUri(Context context, Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || path.length() < 2) {
            return null;
        }
        Intent intent = new Intent().setClassName(context, path.substring(1));
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        return intent;
    }

    public static Intent uriToIntent(String uri) {
        try {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readBytesFromStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeSilent(in);
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A path on the image server becomes a full URL; a full URL stays as it is. */
    public static String fillImgUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return AdManager.getImgDomain() + (url.startsWith("/") ? "" : "/") + url;
    }
}
