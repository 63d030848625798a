package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture is named: the drawable of that name in the app's resources. Its
 * state (image, a coloured ring around it, a tint) is set at once, so a reused row shows nothing
 * of the row before.
 */
public class JZImageView extends ImageView {

    public JZImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageState(ImageStateBuilder state) {
        if (state.imageNameSet) {
            setImageName(state.imageName);
        }
        if (state.imageColor != null) {
            setStroke(state.imageColor);
        } else {
            setBackgroundDrawable(null);
        }
        if (state.tintColor != null) {
            setColorFilter(state.tintColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    /** A ring of the colour around the image. */
    public void setStroke(int color) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
        setBackgroundDrawable(ring);
    }

    /** The image drawn in the colour. */
    public void setImageColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The image drawn in greys. */
    public void setGrayscale() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /** Back to the plain image: no ring, no tint. */
    public void resetImageState() {
        setImageState(new ImageStateBuilder());
    }

    /** Shows the drawable of that name; nothing when the app has none. */
    public void setImageName(String name) {
        setImageResource(name == null ? 0 : getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
    }

    public static class ImageStateBuilder {
        private String imageName;
        /** A name was given, null too (which clears the image); a state with none keeps the image. */
        private boolean imageNameSet;
        private Integer imageColor;
        private Integer tintColor;

        public ImageStateBuilder imageName(String imageName) {
            this.imageName = imageName;
            this.imageNameSet = true;
            return this;
        }

        public ImageStateBuilder imageColor(int imageColor) {
            this.imageColor = imageColor;
            return this;
        }

        public ImageStateBuilder tintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }
    }
}
