/*
 * Draws a sync status icon from an int state. setState stores the state, picks the paint colour,
 * and starts or stops the spin. draw renders a ring and, for states 1 and 2, a mark inside it.
 * Only state 3 animates, through a runnable that schedules itself again and turns the ring's start
 * angle.
 */
package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.lormevio.accounting.R;

/** The sync icon: a ring that turns while syncing (state 3), with a tick after success (1) or a cross after a failure (2); 0 idle. */
public class SyncIconDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float angle;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // 12 degrees per frame of about 16 ms makes one turn in 30 frames.
            angle = (angle + 12) % 360;
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + 16);
        }
    };

    public SyncIconDrawable(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.skin_color_text_second));
    }

    public void setState(Context context, int state) {
        this.state = state;
        // Unscheduling first keeps a repeated state 3 from running two frame chains, and it stops
        // the spin for every other state.
        unscheduleSelf(frame);
        if (state == 3) {
            scheduleSelf(frame, SystemClock.uptimeMillis() + 16);
        }
        // Any state other than 1 or 2 gets the idle colour.
        int color = state == 1 ? R.color.sync_ok : state == 2 ? R.color.red_color_ee4f4f : R.color.skin_color_text_second;
        paint.setColor(ContextCompat.getColor(context, color));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float stroke = Math.max(2, b.width() / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(b);
        oval.inset(stroke, stroke);
        // A 300-degree arc leaves a gap that shows the turning. A 360-degree ring looks the same
        // at any angle, so the angle left over from a stopped spin shows nothing.
        canvas.drawArc(oval, angle, state == 3 ? 300 : 360, false, paint);
        // r is a quarter of the inset ring's width. For example, 60 px bounds give a 5 px stroke,
        // a 50 px oval and an r of 12.5.
        float cx = b.exactCenterX(), cy = b.exactCenterY(), r = oval.width() / 4;
        Path mark = new Path();
        if (state == 1) {
            mark.moveTo(cx - r, cy);
            mark.lineTo(cx - r / 3, cy + r * 2 / 3);
            mark.lineTo(cx + r, cy - r / 2);
        } else if (state == 2) {
            mark.moveTo(cx - r, cy - r);
            mark.lineTo(cx + r, cy + r);
            mark.moveTo(cx + r, cy - r);
            mark.lineTo(cx - r, cy + r);
        }
        // For states 0 and 3 the path is empty, so nothing is drawn inside the ring.
        canvas.drawPath(mark, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return 60;
    }

    @Override
    public int getIntrinsicHeight() {
        return 60;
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
