/*
 * Saves a bitmap as a JPEG under the app's cache folder and returns the absolute path, or null
 * when nothing could be written.
 */
package com.lormevio.accounting.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** Writes the bitmap as a JPEG "images/<name>.jpg" in the cache folder; its path, or null on failure. */
    public static String saveBitmap(Context context, String name, Bitmap bitmap, int quality) {
        File dir = new File(context.getCacheDir(), "images");
        File file = new File(dir, name + ".jpg");
        // The folder is created on first use; if it is missing and mkdirs fails, no file is
        // written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // try-with-resources closes the stream on success and on failure, and a file of the same
        // name is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
