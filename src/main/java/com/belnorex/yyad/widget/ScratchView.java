/*
 * Draws a scratch-card layer over the view's background: a mask image scaled to the view size is
 * drawn on top, and finger strokes erase it by painting transparent pixels into that bitmap
 * through a Canvas. After each stroke the fully transparent pixels are counted. Once they exceed
 * 40% of the view area, the card counts as finished, the listener is called and the mask fades out
 * over one second. reset and setHasFinishScratch move between the untouched, in-progress and
 * finished states, and only the untouched state draws the hint text.
 */
package com.belnorex.yyad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.belnorex.yyad.R;

public class ScratchView extends View {

    public interface OnScratchOkListener {
        void onScratchOk();
    }

    /**
     * CLEAR mode makes every pixel the stroke covers fully transparent, which is what getMaskArea
     * counts.
     */
    private Paint scratchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 0: 未开始
     * 1: 进行中
     * 2: 已完成
     */
    private int state = 0;
    private String contentText;
    private boolean canScratch = false;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * Opacity of the mask and text, from 0 to 255; at 0, reached only when finished, the mask is
     * hidden and touches pass through.
     */
    private int alpha = 255;
    private Interpolator alphaInterpolator = new AccelerateInterpolator();
    private float lastX, lastY;

    public ScratchView(Context context) {
        super(context);
        initPaints(context);
    }

    public ScratchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public ScratchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        scratchPaint.setStyle(Paint.Style.STROKE);
        // Initial stroke width of 15dp; onSizeChanged replaces it with a sixth of the view height.
        scratchPaint.setStrokeWidth(density * 15);
        scratchPaint.setStrokeCap(Paint.Cap.ROUND);
        scratchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(density * 16);
        textPaint.setColor(Color.WHITE);
    }

    private Bitmap createMaskBitmap() {
        // Decoded mutable, so a mask as large as the view, returned as is, can take a Canvas.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_scratch_mask, options);
        // Scaling needs a non-zero size, so this is only reached once the view has been sized:
        // from onSizeChanged, or from reset after a mask exists.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, getWidth(), getHeight(), true);
        // If scaling produced a new bitmap, the decoded original is freed at once.
        if (bmp != scaledBmp) bmp.recycle();
        return scaledBmp;
    }

    private void checkScratchFinished() {
        // For example, a 300 x 200 view finishes once more than 24000 mask pixels are transparent.
        // Every caller checks state != 2 first, so the listener fires once per round until reset.
        boolean finish = getMaskArea() > getWidth() * getHeight() * 0.4f;
        state = finish ? 2 : 1;
        if (state == 2) {
            // 已经完成
            if (scratchOkListener != null) scratchOkListener.onScratchOk();

            final long startTime = System.currentTimeMillis();
            post(new Runnable() {
                @Override
                public void run() {
                    // A reset ends the fade, so the fresh mask keeps its full alpha.
                    if (state != 2) return;
                    long curTime = System.currentTimeMillis();
                    if (curTime - startTime >= 1000) {
                        alpha = 0;
                    } else {
                        // The default accelerate curve squares the elapsed fraction, so the fade
                        // starts slowly: at 500 ms the value is 0.25 and alpha is 191.
                        float value = alphaInterpolator.getInterpolation((curTime - startTime) / 1000f);
                        alpha = (int) (255 * (1 - value));
                        post(this);
                    }
                    // Redraws on every step, including the last one, which sets alpha to 0 and
                    // stops reposting.
                    postInvalidate();
                }
            });
        }
    }

    private float getMaskArea() {
        if (maskBitmap == null) return 0;

        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        // statistic mask pixels transparent black
        int clearedArea = 0;
        // Reads one row at a time into a width-sized buffer, scanning the whole mask on every
        // touch event. A pixel counts only when all four channels are zero, which includes pixels
        // already transparent in the mask image.
        int buffer[] = new int[width];
        for (int i = 0; i < height; i++) {
            maskBitmap.getPixels(buffer, 0, width, 0, i, width, 1);
            for (int pixel : buffer) {
                if (pixel == 0) clearedArea++;
            }
        }
        return clearedArea;
    }

    public void reset() {
        state = 0;
        alpha = 255;
        // re-draw on bitmap
        if (maskBitmap != null) {
            // Before the first size change there is no mask and nothing is rebuilt, because
            // onSizeChanged will create it.
            maskBitmap.recycle();
            // The fresh mask discards all scratches, and the canvas has to be recreated to draw
            // onto the new bitmap.
            maskBitmap = createMaskBitmap();
            maskCanvas = new Canvas(maskBitmap);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped once the mask has faded out, before the view is sized, or while a
        // recycled bitmap is still referenced.
        if (alpha == 0 || maskBitmap == null || maskBitmap.isRecycled()) return;
        textPaint.setAlpha(alpha);
        // The text paint doubles as the bitmap paint, so its alpha also fades the mask.
        canvas.drawBitmap(maskBitmap, 0, 0, textPaint);

        // draw text content
        if (state == 0 && !TextUtils.isEmpty(contentText)) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float x = getWidth() / 2;
            // Centers the text box vertically: with height 100, top -15 and bottom 4, the baseline
            // is (100 - 4 - 15) / 2 + 15 = 55.5.
            float y = (getBottom() - getTop() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(contentText, x, y, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getBackground();
        // Without a background of known size, the spec sizes are used as they are, whatever the
        // mode.
        if (d == null || d.getIntrinsicWidth() == -1 || d.getIntrinsicHeight() == -1) {
            super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            return;
        }
        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();
        int width = 0, height = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST takes the whole offered width instead of the background's width.
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                width = intrinsicWidth;
                break;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Height follows the background's aspect ratio, so a 600 x 300 background at width 400
            // gives a height of 200.
            float ratio = (float) intrinsicHeight / intrinsicWidth;
            height = (int) (ratio * width);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // After the mask is handled, the stroke width is set to h / 6 by integer division on every
        // size change, for example 40 px at height 240.
        super.onSizeChanged(w, h, oldw, oldh);

        if (maskBitmap != null) { // reuse original bitmap
            // Rescaling keeps the scratched areas, stretched to the new size; if the same bitmap
            // comes back, the existing canvas is kept.
            Bitmap scaledBmp = Bitmap.createScaledBitmap(maskBitmap, w, h, true);
            if (scaledBmp != maskBitmap) {
                maskBitmap.recycle();
                maskBitmap = scaledBmp;
                maskCanvas = new Canvas(maskBitmap);
            }
        } else {
            maskBitmap = createMaskBitmap();
            maskCanvas = new Canvas(maskBitmap);
        }
        // adjust spec fuzzy width
        scratchPaint.setStrokeWidth(h/6);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scratching is disabled, touches are still consumed so nothing beneath reacts.
        if (!canScratch || maskBitmap == null) return true;
        // Once faded out, touches fall through to views beneath.
        if (state == 2 && alpha == 0) return false;

        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /**
                 * 这里比较特殊, 如果点击时只有 DOWN, 没有 MOTION, 则不会绘制
                 * 所以手动绘制一个点
                 */
                scratchPaint.setStyle(Paint.Style.FILL);
                // The dot's radius is half the stroke width so it matches the lines drawn on later
                // moves, and the style is restored straight after.
                maskCanvas.drawCircle(x, y, scratchPaint.getStrokeWidth() / 2, scratchPaint);
                scratchPaint.setStyle(Paint.Style.STROKE);

                lastX = x;
                lastY = y;
                // Even a single tap can finish the card if enough of the mask is already clear.
                if (state != 2) checkScratchFinished();
                // 通知父View不需要拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move erases a straight segment from the previous point, so fast moves leave
                // straight strokes.
                maskCanvas.drawLine(lastX, lastY, x, y, scratchPaint);
                lastX = x;
                lastY = y;
                if (state != 2) checkScratchFinished();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Interception is handed back to the parent once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    public void setCanScratch(boolean canScratch) {
        this.canScratch = canScratch;
    }

    public void setContentText(String contentText) {
        // The new text takes effect at the next draw; no redraw is requested here.
        this.contentText = contentText;
    }

    public void setHasFinishScratch(boolean hasFinishScratch) {
        if (hasFinishScratch) {
            // Jumps straight to the faded-out finished state without calling the listener.
            state = 2;
            alpha = 0;
            invalidate();
        } else {
            reset();
        }
    }

    private OnScratchOkListener scratchOkListener;

    public void setScratchOkListener(OnScratchOkListener listener) {
        scratchOkListener = listener;
    }
}
