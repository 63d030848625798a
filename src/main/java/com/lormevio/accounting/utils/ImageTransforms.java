/*
 * Picasso transformations that crop the source to a centred rectangle and draw it through a
 * BitmapShader as a rounded rectangle on a new ARGB bitmap. A circle is the case where the crop is
 * square and the radius is half its side. Each key differs by shape and radius, so Picasso's cache
 * keeps the results apart.
 */
package com.lormevio.accounting.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformations that clip images to a shape. */
public final class ImageTransforms {

    private ImageTransforms() {
    }

    private static Bitmap clip(Bitmap source, int width, int height, float radius) {
        // The offsets centre the crop: a 300x200 source with a 200x200 crop starts at x 50, y 0.
        // When the crop is the whole source, createBitmap can return the source itself, hence the
        // identity check below.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        if (squared != source) {
            squared.recycle();
        }
        // The source is recycled only after drawing, since the shader reads it until then; Picasso
        // expects a transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return result;
    }

    /** The largest centred circle. */
    public static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            // For a 200x120 source the crop is 120x120 with radius 60.
            return clip(source, size, size, size / 2f);
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    /** The whole image with corners rounded by the given radius in pixels. */
    public static class RoundedCornersTransform implements Transformation {
        private final int radius;

        public RoundedCornersTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            return clip(source, source.getWidth(), source.getHeight(), radius);
        }

        @Override
        public String key() {
            return "rounded(" + radius + ")";
        }
    }
}
