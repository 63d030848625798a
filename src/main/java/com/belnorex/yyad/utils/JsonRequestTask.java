/*
 * Background task that fetches a URL with the given parameters through the ad module adapter and
 * decodes the response stream as JSON into the target type. Subclasses handle the result in
 * onPostExecute on the handler's thread.
 */
package com.belnorex.yyad.utils;

import android.text.TextUtils;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class JsonRequestTask<T> extends ParallelAsyncTask<Object, Object, T> {

    private final Map<String, ?> params;
    private final Type type;
    protected final String url;

    public JsonRequestTask(Type type, final String url, Map<String, ?> params) {
        this.url = url;
        this.params = params;
        this.type = type;
    }

    @Override
    protected T doInBackground(Object... param) throws Exception {
        // An empty URL skips the request and delivers null.
        if (TextUtils.isEmpty(url)) return null;

        T result = null;
        InputStream is = AdManager.getModuleAdapter().
                httpQuery(1, url, params);
        try {
            result = AdManager.getModuleAdapter().decodeJson(is, type);
        } finally {
            // Closed in finally, so the stream is released even when decoding throws.
            AdUtils.closeSilent(is);
        }

        return result;
    }

    @Override
    protected abstract void onPostExecute(T result);
}
