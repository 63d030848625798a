package com.lormevio.accounting.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.JZApp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Map;

import io.reactivex.functions.Consumer;

/** Helpers shared by the screens: money, sizes, colours, links and the app's own URIs. */
public final class AmountFormatter {

    /** In-app URIs are jz://<this host>/<activity class>?<extras>. */
    private static final String APP_URI_SCHEME = "jz";
    private static final String APP_URI_HOST = "com.lormevio.accounting";

    private AmountFormatter() {
    }

    /** Two decimals, e.g. "1234.50". */
    public static String formatMoney(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    /** Rounded half up to cents. */
    public static double round(double money) {
        return new BigDecimal(Double.toString(money)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getColor(Context context, @ColorRes int color) {
        return ContextCompat.getColor(context, color);
    }

    public static Drawable getDrawable(Context context, @DrawableRes int drawable) {
        return ContextCompat.getDrawable(context, drawable);
    }

    /** "#rrggbb" (or "#aarrggbb") as a colour; plain grey when it isn't one. */
    public static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    /** A rounded rectangle filled with the colour, with a border of the same colour (radius in dp, border width in px). */
    public static GradientDrawable createRoundRectDrawable(Context context, @ColorRes int color, int radius, float stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor(context, color));
        drawable.setCornerRadius(dpToPx(context, radius));
        drawable.setStroke(Math.round(stroke), getColor(context, color));
        return drawable;
    }

    /** A phone number with its middle four digits hidden: "138****5678". */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** A path on the app's server made absolute; absolute URLs stay as they are. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return AppConstants.getHttpDomain() + (url.startsWith("/") ? "" : "/") + url;
    }

    /** How long ago the app was first installed, in milliseconds. */
    public static long getInstalledDuration(Context context) {
        try {
            return System.currentTimeMillis()
                    - context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The channel the app was published through: the application's meta-data "CHANNEL", "" when it has none. */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no settings screen on this device
        }
    }

    /** The in-app URI that opens the activity with the given extras (null for none; an extra that is null is left out). */
    public static Uri buildUri(Class<?> activity, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder().scheme(APP_URI_SCHEME).authority(APP_URI_HOST)
                .path("/" + activity.getCanonicalName());
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * The intent an in-app URI stands for (its activity, with the query as string extras), or that an
     * "intent:" URI spells out; a web page opens in the app's web screen; any other URI is viewed. Null
     * for an in-app URI whose activity doesn't exist, or an intent URI that doesn't parse.
     */
    public static Intent getIntentForUri(Context context, Uri uri) {
        if ("intent".equals(uri.getScheme())) {
            try {
                return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return null;
            }
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return webIntent(context, null, uri.toString());
        }
        if (!APP_URI_SCHEME.equals(uri.getScheme())) {
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        Intent intent = new Intent();
        try {
            intent.setClass(context, Class.forName(uri.getPath().substring(1)));
        } catch (ClassNotFoundException | RuntimeException e) {
            return null;
        }
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        return intent;
    }

    /** Counts a share (the kind of content, the way it went) on the server and in the page's statistics. */
    public static void recordShare(int shareType, int shareWay, String pageTag) {
        Analytics.onEvent(JZApp.getContext(), "share_" + shareWay, pageTag);
        Consumer<Object> ignore = new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                // a count that didn't reach the server is not retried
            }
        };
        JZApp.getApiService().recordShare(shareType, shareWay).subscribeOn(JZApp.workerThread()).subscribe(ignore, ignore);
    }

    /** Whether a shared image must go as a bitmap: other apps can't read the app's files without the storage permission. */
    public static boolean isBitmapShareNeeded(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with it
            }
        }
    }

    /** The storage permission the launch page's ads and downloads need. */
    private static final String[] LAUNCH_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_LAUNCH_PERMISSIONS = 0x51;
    private static final String CHANNEL = "messages";
    /** When something was last checked for the Mine tab; nothing records it yet, so the check always counts as due. */
    private static final String KEY_LAST_CHECK = "SP_LAST_CHECK_TIME";

    /** Whether the system asks the user for permissions at run time. */
    public static boolean canRequestPermission(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Whether the launch permissions are granted. */
    public static boolean hasPermission(Activity activity) {
        for (String permission : LAUNCH_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks the user for the launch permissions. */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, LAUNCH_PERMISSIONS, REQUEST_LAUNCH_PERMISSIONS);
    }

    /** A URI other apps may read the app's file through (the app's file provider). */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getString(R.string.provider_authority), file);
    }

    /** Asks the system to install the apk. */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Opens the web page in the app's web screen; a page of the user's own (withUser) gets the
     * session's token, which tells its server who asks.
     */
    public static void openWebView(Context context, String title, String url, boolean withUser) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (withUser) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("accessToken", JZApp.getUserToken()).build().toString();
        }
        Intent intent = webIntent(context, title, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The intent of the app's web screen showing the page under its title. */
    private static Intent webIntent(Context context, String title, String url) {
        return new Intent().setClassName(context, "com.lormevio.accounting.jz.WebActivity")
                .putExtra("WEBPAGE_URL", url).putExtra("WEBPAGE_TITLE", title == null ? "" : title);
    }

    /** A notification that opens the intent when tapped. */
    public static Notification buildNotification(Context context, PendingIntent intent, String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setContentIntent(intent).setAutoCancel(true).build();
    }

    /** The view taken out of its parent, to be added elsewhere (e.g. as a list's header). */
    public static View toHeaderView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public static long getMillisSinceLastCheck(Context context) {
        return System.currentTimeMillis() - PreferenceUtils.getLong(context, KEY_LAST_CHECK, 0);
    }

    /** The badge of a medal level: the drawable of that name; null when the app has none. */
    public static Drawable getMedalDrawable(Context context, String level) {
        int id = context.getResources().getIdentifier(level, "drawable", context.getPackageName());
        return id == 0 ? null : getDrawable(context, id);
    }

    /** The app's look: no skin packages are loaded here, so always the built-in one (source 0). */
    public static ThemeInfo getThemeInfo(Context context) {
        return new ThemeInfo(0);
    }

    public static class ThemeInfo {
        private final int source;

        ThemeInfo(int source) {
            this.source = source;
        }

        public int getSource() {
            return source;
        }
    }
}
