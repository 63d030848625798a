/*
 * Paints a filled circle with a white plus on it. The circle takes a second colour while the
 * pulled flag is set. start and stop flip that flag and ask for a redraw.
 */
package com.lormevio.accounting.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** The "write a record" button: a round button with a plus, lit while the user pulls the list down to add. */
public class TakeAccountDrawable extends Drawable {

    private static final int COLOR = 0xFFFFC107;
    private static final int COLOR_PULLED = 0xFFFF5722;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean pulled;

    /** The user started pulling. */
    public void start() {
        pulled = true;
        invalidateSelf();
    }

    public void stop() {
        pulled = false;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the smaller side. At the 144 px intrinsic size the radius is 72, each
        // arm of the plus reaches 36 px from the centre, and the plus stroke is 12 px wide.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pulled ? COLOR_PULLED : COLOR);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
        // The paint colour is overwritten here for the plus, so each draw has to set the circle
        // colour again from the flag.
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(radius / 6);
        float arm = radius / 2;
        canvas.drawLine(bounds.exactCenterX() - arm, bounds.exactCenterY(), bounds.exactCenterX() + arm, bounds.exactCenterY(), paint);
        canvas.drawLine(bounds.exactCenterX(), bounds.exactCenterY() - arm, bounds.exactCenterX(), bounds.exactCenterY() + arm, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return 144;
    }

    @Override
    public int getIntrinsicHeight() {
        return 144;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
