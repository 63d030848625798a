package com.lormevio.accounting.jz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/** Loads the background picture the user chose (SP_CUSTOM_BG_URI). */
public final class CustomBackgroundLoader {

    private CustomBackgroundLoader() {
    }

    /** The picture at the URI; null when it can't be read. */
    public static Drawable loadDrawable(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
