/*
 * Fetches an ad image from a URL on a new background thread and decodes it into a Bitmap. It then
 * hands the Bitmap to the ImageView through view.post, so the view is only touched on its UI
 * thread.
 */
package cn.ixdania.admobgensdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// 类说明：把广告图片加载到视图里 (off the main thread; a failure leaves the placeholder)
public final class AdImageLoader {
    private AdImageLoader() {
    }

    public static void load(final ImageView view, final String url, final String logTag) {
        // A null or empty URL starts no thread and leaves the view as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    AdLog.log(logTag + " image not loaded: " + e);
                }
            }
        }).start();
    }
}
