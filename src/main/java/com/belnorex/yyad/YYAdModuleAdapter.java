package com.belnorex.yyad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * What the host app hands to the library through {@link AdManager#init}: HTTP, JSON, images, skins,
 * events, the user's login state and the host's screens.
 */
public interface YYAdModuleAdapter {

    boolean isDevDomain();

    String getVersion(Context context);

    String getSource(Context context);

    String getChannel(Context context);

    /** The ad position of the service page. */
    String getServiceAdPos();

    void recordEvent(Context context, String eventId, String label, String key, String value);

    Intent getOpenWebIntent(Context context, String url, String title, String shareTitle, String shareContent,
                            boolean isEat, Bundle extras);

    /**
     * @param method 0 GET, 1 POST (form)
     */
    InputStream httpQuery(int method, String url, Map<String, ?> params) throws IOException;

    <T> T decodeJson(byte[] bytes, Type type) throws IOException;

    <T> T decodeJson(InputStream in, Type type) throws IOException;

    void encodeJson(OutputStream out, Object value) throws IOException;

    /** Null when the skin has no such drawable. */
    Drawable getSkinDrawable(Context context, String name);

    int getSkinColor(Context context, String name);

    /** Loads with no corner radius and no callback. */
    default void loadImageToView(String url, ImageView view, int placeholderRes, Object tag) {
        loadImageToView(url, view, placeholderRes, tag, 0, null);
    }

    void loadImageToView(String url, ImageView view, int placeholderRes, Object tag, float cornerRadius, Runnable onLoaded);

    void cancelLoadImage(ImageView view);

    void cancelLoadImageByTag(Object tag);

    void gotoNativeActivity(Context context, Uri uri);

    void gotoBindPhone(Context context, boolean bindIdentityToo);

    boolean isCurrentUserRegistered(Context context);

    void gotoLogin(Context context);
}
