/*
 * Implements the callbacks through which the ad library reaches the app: its identity (version,
 * package name, channel, a fixed service ad position), analytics, skin resources, and navigation
 * to the web, sign-in and phone-binding screens. Most methods are one-line delegations. The one
 * piece of state is the OkHttpClient field, which every httpQuery call reuses. Screen navigation
 * goes through start, which adds FLAG_ACTIVITY_NEW_TASK when the caller's context isn't an
 * Activity.
 */
package com.lormevio.accounting.jz.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.YYAdModuleAdapter;
import com.jsoniter.JsonIterator;
import com.jsoniter.output.JsonStream;
import com.jsoniter.spi.TypeLiteral;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.LoginsActivity;
import com.lormevio.accounting.jz.WebActivity;
import com.lormevio.accounting.jz.setup.BindInputPhoneActivity;
import com.lormevio.accounting.utils.AmountFormatter;
import com.lormevio.accounting.utils.Analytics;
import com.lormevio.accounting.utils.ImageTransforms;
import com.skin.loader.SkinManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's side of the ad library (installed through AdManager.init): HTTP through OkHttp, JSON through jsoniter,
 * images through Picasso.
 */
public class JZAdModuleAdapter implements YYAdModuleAdapter {
    /**
     * Returned by getServiceAdPos as this app's fixed service ad position.
     */
    private static final String SERVICE_AD_POS = "jz_service";

    /**
     * A single client for every request, so all calls share its connection pool and dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    public boolean isDevDomain() {
        // Hard-coded, so the library always targets its non-dev domain.
        return false;
    }

    @Override
    public String getVersion(Context context) {
        // Any failure, such as the package not being found, yields an empty string rather than an
        // exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getSource(Context context) {
        return context.getPackageName();
    }

    @Override
    public String getChannel(Context context) {
        return AmountFormatter.getChannel(context);
    }

    @Override
    public String getServiceAdPos() {
        return SERVICE_AD_POS;
    }

    @Override
    public void recordEvent(Context context, String eventId, String label, String key, String value) {
        Analytics.onEvent(context, eventId, label, key, value);
    }

    @Override
    public Intent getOpenWebIntent(Context context, String url, String title, String shareTitle, String shareContent,
                                   boolean isEat, Bundle extras) {
        // Only url and title reach WebActivity; the share, isEat and extras arguments are not put
        // on the Intent.
        return new Intent(context, WebActivity.class)
                .putExtra(WebActivity.WEBPAGE_URL, url)
                .putExtra(WebActivity.WEBPAGE_TITLE, title);
    }

    @Override
    public InputStream httpQuery(int method, String url, Map<String, ?> params) throws IOException {
        // Method 1 sends a form POST; any other value sends a GET with the parameters in the
        // query. Null values are skipped and the rest pass through String.valueOf, so a GET with
        // {page: 2, id: null} adds only page=2. execute() blocks, so Android requires this to run
        // off the main thread.
        Request.Builder request = new Request.Builder();
        if (method == 1) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        form.add(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
            }
            request.url(url).post(form.build());
        } else {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL before any request
            // is made.
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        httpUrl.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
            }
            request.url(httpUrl.build());
        }
        Response response = httpClient.newCall(request.build()).execute();
        // For a status outside 200–299, the response is closed before throwing so its connection
        // is released, and the message names the code and the URL.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        // The caller owns the open stream and must close it to release the connection.
        return response.body().byteStream();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T decodeJson(byte[] bytes, Type type) {
        // The cast is unchecked: a T that doesn't match type fails only where the caller uses the
        // result. The app-wide jsoniter config decides naming and decoding rules.
        return (T) JsonIterator.deserialize(JZApp.getJsoniterConfig(), bytes, TypeLiteral.create(type));
    }

    @Override
    public <T> T decodeJson(InputStream in, Type type) throws IOException {
        // Reads the whole stream into memory first, then decodes through the byte overload.
        return decodeJson(AdUtils.readBytesFromStream(in), type);
    }

    @Override
    public void encodeJson(OutputStream out, Object value) {
        JsonStream.serialize(JZApp.getJsoniterConfig(), value, out);
    }

    @Override
    public Drawable getSkinDrawable(Context context, String name) {
        // Resolved by name against the skin manager's active resources; the context argument isn't
        // used.
        return SkinManager.getInstance().getResourceManager().getDrawableByName(name);
    }

    @Override
    public int getSkinColor(Context context, String name) {
        return SkinManager.getInstance().getResourceManager().getColor(name);
    }

    @Override
    public void loadImageToView(String url, ImageView view, int placeholderRes, Object tag, float cornerRadius,
                                final Runnable onLoaded) {
        // An empty URL becomes null because Picasso rejects an empty path. With null it makes no
        // request and just shows the placeholder, if one is set.
        RequestCreator request = Picasso.with(view.getContext()).load(TextUtils.isEmpty(url) ? null : url);
        if (placeholderRes != 0) {
            request.placeholder(placeholderRes);
        }
        if (tag != null) {
            request.tag(tag);
        }
        // The radius is rounded to whole pixels, e.g. 7.5 becomes 8; zero or a negative value
        // applies no transform.
        if (cornerRadius > 0) {
            request.transform(new ImageTransforms.RoundedCornersTransform(Math.round(cornerRadius)));
        }
        // onLoaded runs only on success; errors are silent, and with no callback Picasso gets
        // null.
        request.into(view, onLoaded == null ? null : new Callback() {
            @Override
            public void onSuccess() {
                onLoaded.run();
            }

            @Override
            public void onError() {
            }
        });
    }

    @Override
    public void cancelLoadImage(ImageView view) {
        Picasso.with(view.getContext()).cancelRequest(view);
    }

    @Override
    public void cancelLoadImageByTag(Object tag) {
        // Cancelling by tag has no view to take a context from, so the ad library's own context is
        // used.
        Picasso.with(AdManager.getContext()).cancelTag(tag);
    }

    @Override
    public void gotoNativeActivity(Context context, Uri uri) {
        // A native URI goes back through the ad library's openAd as a string, with every other
        // argument null.
        AdManager.openAd(context, null, uri.toString(), null, null, null);
    }

    @Override
    public void gotoBindPhone(Context context, boolean bindIdentityToo) {
        // The bindIdentityToo flag isn't forwarded; the binding screen always gets 0.
        start(context, BindInputPhoneActivity.getStartIntent(context, 0));
    }

    @Override
    public boolean isCurrentUserRegistered(Context context) {
        // False whenever there is no current user.
        User user = JZApp.getCurrentUser();
        return user != null && user.isUserRegistered();
    }

    @Override
    public void gotoLogin(Context context) {
        // Opens sign-in with type 0 and without the toMain flag, so it finishes without reopening
        // the main screen.
        start(context, LoginsActivity.createIntent(context, 0));
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that
        // isn't an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
