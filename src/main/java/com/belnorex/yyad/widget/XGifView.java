/*
 * Shows either an animated GIF through android.graphics.Movie or a still Bitmap, loaded from a raw
 * resource, a local file or a URL fetched on a background task. Each load stores the decoded movie
 * or bitmap and requests layout. onMeasure sizes the view from the content's dimensions and aspect
 * ratio, onLayout rebuilds drawMatrix for the chosen ScaleType, and onDraw paints through it.
 * While not paused, each onDraw advances movieTime from the uptime clock and posts the next frame,
 * but only while the screen, window and view are all visible, so hiding the view ends the loop and
 * the visibility callbacks restart it.
 */
package com.belnorex.yyad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView.ScaleType;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.utils.ParallelAsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Wherever both could be set, the movie wins over the bitmap: measuring, scaling, size reporting
 * and drawing all check movie first.
 */
@SuppressLint("NewApi")
public class XGifView extends View implements Animatable {

    /** 播放结束监听 */
    public interface GifStopListener {
        /**
         * Called from updateMovieTime, during onDraw, when autoStop ends playback after one pass.
         */
        void onStopped();
    }

    /** 加载资源监听 */
    public interface GifLoadListener {
        /**
         * Called synchronously by loadFile, or by GifLoadTask once its result is handed to the
         * view.
         */
        void onLoaded();

        /**
         * loadFile calls this when neither a movie nor a bitmap could be decoded; GifLoadTask
         * calls it from its onError.
         */
        void onError();
    }

    /**
     * Indexed by the integer scaleType attribute, so the order here fixes what each value means; 0
     * is MATRIX and 2 is FIT_START, and values must lie in 0..7.
     */
    private static final ScaleType[] SCALE_TYPES = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER,
            ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

    /**
     * -1 means no resource.
     */
    private int resourceId = -1;
    /**
     * Playback position in milliseconds passed to Movie.setTime; it stays in [0, duration) while
     * looping and equals duration after autoStop ends playback.
     */
    private int movieTime;
    private Movie movie;
    private Bitmap bitmap;
    /**
     * volatile so that a change made on another thread is seen by the next draw.
     */
    private volatile boolean paused;
    private boolean screenOn = true;
    /**
     * Uptime in milliseconds that counts as position zero; 0 means not started, so the next
     * updateMovieTime starts timing from that moment.
     */
    private long movieStartTime;
    private boolean isGif;
    private ScaleType scaleType = ScaleType.FIT_START;
    private boolean autoStop;
    /**
     * When true, onMeasure does not re-measure the free dimension against its spec before fitting
     * the aspect ratio.
     */
    private boolean legacyMeasure = false;
    /**
     * Maps content into the padded area; null means draw at the origin with no transform.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix imageMatrix = new Matrix();
    private GifStopListener stopListener;
    /**
     * Latest URL load; it is cancelled when a new URL load starts or the view leaves its window.
     */
    private GifLoadTask loadTask;

    public XGifView(Context context) {
        this(context, null);
    }

    public XGifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Clamps a wanted size to the spec: wanted 300 gives 200 under AT_MOST 200, 300 under
     * UNSPECIFIED, and 500 under EXACTLY 500. Callers pass Integer.MAX_VALUE as maxSize, so in
     * practice only the spec limits the result.
     */
    private int measureDimension(int specSize, int maxSize, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            specSize = Math.min(specSize, maxSize);
        } else if (specMode == MeasureSpec.AT_MOST) {
            specSize = Math.min(specSize, maxSize);
            specSize = Math.min(specSize, MeasureSpec.getSize(measureSpec));
        } else if (specMode == MeasureSpec.EXACTLY) {
            specSize = MeasureSpec.getSize(measureSpec);
        }
        return specSize;
    }

    private void invalidateIfVisible() {
        // onDraw depends on this to schedule its next frame, so the animation runs only while the
        // screen is on and both window and view are visible.
        if (this.screenOn && getWindowVisibility() == View.VISIBLE && getVisibility() == View.VISIBLE) {
            if (isGif && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Ties the next GIF frame to the display's frame timing on API 16 and above; still
                // images use a plain posted invalidate.
                postInvalidateOnAnimation();
            } else {
                postInvalidate();
            }
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Draws this view in software, through which Movie.draw renders.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XGifView, defStyleAttr, 0);
        this.resourceId = typedArray.getResourceId(R.styleable.XGifView_gif, -1);
        this.paused = typedArray.getBoolean(R.styleable.XGifView_paused, false);
        this.isGif = typedArray.getBoolean(R.styleable.XGifView_isgif, true);
        int index = typedArray.getInt(R.styleable.XGifView_scaleType, isGif ? 0 : 2);// 默认显示方式，如果是GIF就按照原图展示，否则按照FIT_START进行展示
        this.autoStop = typedArray.getBoolean(R.styleable.XGifView_autostop, false);
        // A negative attribute value keeps the FIT_START field default.
        if (index >= 0) {
            this.scaleType = SCALE_TYPES[index];
        }
        typedArray.recycle();

        // Loads the attribute's resource right away; with -1 this only clears movie and requests
        // layout.
        setResourceId(this.resourceId);

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // Apps targeting API 17 or lower get the older measuring behaviour in onMeasure.
        legacyMeasure = applicationInfo.targetSdkVersion <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    private void drawMovie(Canvas canvas) {
        // Selects the frame before drawing; movieTime comes from updateMovieTime or setMovieTime.
        movie.setTime(movieTime);

        // Fast path: with no transform and no top or left padding the movie is drawn straight at
        // the origin.
        if (drawMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            movie.draw(canvas, 0, 0);
            return;
        }

        // Restoring to this count undoes the clip, translate and concat below in one step.
        final int saveCount = canvas.getSaveCount();
        canvas.save();

        // Clips to the content area so scaled content, for example CENTER_CROP overflow, never
        // spills onto the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), (getRight() - getLeft() - getPaddingRight()), (getBottom() - getTop() - getPaddingBottom()));
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (drawMatrix != null) {
            canvas.concat(drawMatrix);
        }
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns null on any exception. Samsung devices read the whole stream into memory and decode
     * from bytes; other devices decode from a 16 KB buffered wrapper. Both paths close the given
     * stream.
     */
    private Movie decodeMovieStream(InputStream in) {
        Movie movie = null;

        if ("samsung".equals(android.os.Build.MANUFACTURER)) {
            ByteArrayOutputStream byteOut = null;
            try {
                byteOut = new ByteArrayOutputStream();
                int length;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                    byteOut.write(buffer, 0, length);
                }
                byte[] data = byteOut.toByteArray();
                movie = Movie.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                Log.e("---", "samsung setResourceUrl failed!", e);
                movie = null;
            } finally {
                AdUtils.closeSilent(byteOut);
                AdUtils.closeSilent(in);
            }
        } else {
            BufferedInputStream bin = null;
            try {
                bin = new BufferedInputStream(in, 16 * 1024);
                // Gives the decoder a mark it can reset to within the first 16 KB, the same size
                // as the buffer.
                bin.mark(16 * 1024);
                movie = Movie.decodeStream(bin);
            } catch (Exception e) {
                Log.e("---", "setResourceUrl exception", e);
                movie = null;
            } finally {
                AdUtils.closeSilent(bin);

            }
        }
        return movie;
    }

    /**
     * Example: duration 800, start 1000, now 2900 gives elapsed 1900 and movieTime 1900 % 800 =
     * 300.
     */
    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        if (movieStartTime == 0L) {
            movieStartTime = now;
        }

        int duration = movie.duration();
        // A zero duration, for example a single frame, is treated as one second so the modulo
        // below never divides by zero.
        if (duration == 0) {
            duration = 1000;
        }

        // With autoStop, once elapsed time passes the duration (elapsed 801 for duration 800)
        // playback pauses on the final frame and the start resets to 0 so a later resume begins
        // from zero.
        if (this.autoStop && duration - now + movieStartTime < 0) {
            paused = true;
            movieTime = duration;
            movieStartTime = 0;

            if (this.stopListener != null) {
                stopListener.onStopped();
            }
            return;
        }

        movieTime = (int) ((now - movieStartTime) % duration);
    }

    /**
     * Same clip-and-translate scheme as drawMovie, but the bitmap is also painted through
     * imageMatrix after drawMatrix is applied.
     */
    private void drawBitmap(Canvas canvas) {
        if (drawMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            return;
        }

        final int saveCount = canvas.getSaveCount();
        canvas.save();

        canvas.clipRect(getPaddingLeft(), getPaddingTop(), (getRight() - getLeft() - getPaddingRight()), (getBottom() - getTop() - getPaddingBottom()));
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (drawMatrix != null) {
            canvas.concat(drawMatrix);
        }

        canvas.drawBitmap(bitmap, imageMatrix, null);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Called from onLayout; builds drawMatrix from the content size and the view size minus
     * padding. Does nothing until content is loaded.
     */
    private void updateScaleMatrix() {
        if (movie == null && bitmap == null) {
            return;
        }
        int dwidth, dheight;
        if (movie != null) {
            dwidth = movie.width();
            dheight = movie.height();
        } else {
            dwidth = bitmap.getWidth();
            dheight = bitmap.getHeight();
        }

        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale;
        float dx;
        float dy;

        RectF srcRect = new RectF(0, 0, dwidth, dheight);
        // the canvas is already translated by the padding, so the target area starts at the origin
        RectF dstRect = new RectF(0, 0, vwidth, vheight);

        // Reallocated because MATRIX with an identity imageMatrix leaves drawMatrix null.
        if (drawMatrix == null) {
            drawMatrix = new Matrix();
        }

        switch (scaleType) {
            case MATRIX:
                if (imageMatrix.isIdentity()) {
                    // Null sends drawing down the untransformed fast path.
                    drawMatrix = null;
                } else {
                    // drawMatrix now refers to the same object as imageMatrix rather than a copy.
                    drawMatrix = imageMatrix;
                }
                break;
            case FIT_XY:
                drawMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                drawMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                drawMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.END);
                break;
            case CENTER_INSIDE:
                // Content that fits is only centred; larger content is scaled down to fit.
                if (dwidth <= vwidth && dheight <= vheight) {
                    // Rounds the offsets to whole pixels, as the other centring cases do.
                    drawMatrix.setTranslate(Math.round((vwidth - dwidth) * 0.5f), Math.round((vheight - dheight) * 0.5f));
                } else {
                    drawMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                }
                break;
            case FIT_CENTER:
                // Compares aspect ratios without division. Example: content 200x100 in 300x300
                // gives 60000 > 30000, so width limits: scale 1.5, dx 0, dy (300 - 150) / 2 = 75.
                if (dwidth * vheight > dheight * vwidth) {
                    scale = vwidth / (float) dwidth;
                    dx = 0;
                    dy = (vheight - dheight * scale) * 0.5f;
                } else {
                    scale = vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                    dy = 0;
                }
                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(Math.round(dx), Math.round(dy));
                break;
            case CENTER_CROP:
                // The opposite choice to FIT_CENTER, so the content covers the area: 200x100 in
                // 300x300 gives scale 3, dx (300 - 600) / 2 = -150, dy 0, and the clip hides the
                // overflow.
                if (dwidth * vheight > dheight * vwidth) {
                    scale = vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = vwidth / (float) dwidth;
                    dx = 0;
                    dy = (vheight - dheight * scale) * 0.5f;
                }
                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(Math.round(dx), Math.round(dy));
                break;
            case CENTER:
                // No scaling; the offset is negative when content is larger than the view, and the
                // clip trims it.
                drawMatrix.setTranslate(Math.round((vwidth - dwidth) * 0.5f), Math.round((vheight - dheight) * 0.5f));
                break;
            default:
                drawMatrix = null;
                break;
        }
    }

    /**
     * Decodes on the caller's thread. A null listener keeps the previous stop listener. GIFs go
     * through Movie and other images through BitmapFactory, and the layout request ends in
     * onMeasure and updateScaleMatrix.
     */
    public void loadResource(int resId, GifStopListener listener) {
        if (listener != null) {
            this.stopListener = listener;
        }
        this.resourceId = resId;
        if (resourceId != -1) {
            if (isGif) {
                bitmap = null;
                InputStream in = getResources().openRawResource(resourceId);
                movie = Movie.decodeStream(in);
                AdUtils.closeSilent(in);
            } else {
                movie = null;
                bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), resId);
            }
        } else {
            // With no resource only the movie is cleared; a bitmap already loaded stays.
            movie = null;
        }
        requestLayout();
    }

    public void loadUri(Uri uri, GifLoadListener listener) {
        if (uri == null) {
            return;
        }

        // file URIs are decoded synchronously from their path; any other scheme is passed as a
        // string to the background URL load.
        if ("file".equals(uri.getScheme())) {
            loadFile(uri.getPath(), listener);
        } else {
            loadUrl(uri.toString(), listener);
        }
    }

    public void loadUrl(String url, GifLoadListener listener) {
        // Empty or null URLs are ignored without a listener call.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (loadTask != null) {
            // Cancels the previous task before starting a new one, so at most one URL load is
            // tracked at a time.
            loadTask.cancel(true);
        }

        loadTask = new GifLoadTask(this, url, listener);
        loadTask.execute();
    }

    /**
     * Decodes synchronously on the caller's thread. isGif picks the decoder, and the other field
     * is cleared, so the view shows only the newly loaded kind.
     */
    public void loadFile(String filePath, GifLoadListener listener) {
        if (!isGif) {
            bitmap = BitmapFactory.decodeFile(filePath);
            movie = null;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 and above decode straight from the path; older devices use the same
                // Samsung and buffered-stream split as decodeMovieStream.
                movie = Movie.decodeFile(filePath);
            } else {
                if ("samsung".equals(Build.MANUFACTURER)) {
                    File file = new File(filePath);
                    FileInputStream fis = null;
                    try {
                        // The array is sized from file.length(), which is 0 for a missing file;
                        // opening that file then throws and the movie becomes null.
                        byte[] data = new byte[(int) file.length()];
                        fis = new FileInputStream(file);
                        fis.read(data);
                        movie = Movie.decodeByteArray(data, 0, data.length);
                    } catch (Throwable e) {
                        Log.e("---", "samsung setMovieFile failed!", e);
                        movie = null;
                    } finally {
                        AdUtils.closeSilent(fis);
                    }
                } else {
                    BufferedInputStream bin = null;
                    try {
                        bin = new BufferedInputStream(new FileInputStream(filePath), 16 * 1024);
                        bin.mark(16 * 1024);
                        movie = Movie.decodeStream(bin);
                    } catch (Exception e) {
                        Log.e("---", "setMovieFile exception", e);
                        movie = null;
                    } finally {
                        AdUtils.closeSilent(bin);
                    }
                }
            }
            bitmap = null;
        }
        // Reports onError when nothing was decoded and onLoaded otherwise, before the layout
        // request below.
        if (listener != null && movie == null && bitmap == null) {
            listener.onError();
        } else if (listener != null) {
            listener.onLoaded();
        }
        requestLayout();
    }

    /** 获取Movie对象，当返回null时可能的原因：GIF图片无法解码出来，这时界面显示为空 */
    public Movie getMovie() {
        return movie;
    }

    /** 获取资源宽高,如果资源未加载返回-1 */
    public Pair<Integer, Integer> getResSize() {
        if (movie == null && bitmap == null) {
            return new Pair<Integer, Integer>(-1, -1);
        } else if (movie != null) {
            return new Pair<Integer, Integer>(movie.width(), movie.height());
        } else {
            return new Pair<Integer, Integer>(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public boolean isRunning() {
        // Reflects only the paused flag, so it is true even when nothing is loaded.
        return !paused;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any URL load still in progress once the view leaves its window.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (movie != null) {
            // The running path advances time, draws, then schedules the next frame; that
            // invalidate keeps the loop going. A paused movie redraws the frame at movieTime once
            // and schedules nothing.
            if (!paused) {
                updateMovieTime();
                drawMovie(canvas);
                invalidateIfVisible();
            } else {
                drawMovie(canvas);
            }
        } else if (bitmap != null) {
            drawBitmap(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after every layout pass, so size or padding changes rescale the content.
        updateScaleMatrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;
        // These stay false when nothing is loaded, so an empty view takes the both-exact branch
        // with a desired size of 0 plus padding.
        boolean measureWidth = false;
        boolean measureHeight = false;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        float desiredAspect = 0.0f;

        if (movie == null && bitmap == null) {
            desiredWidth = 0;
            desiredHeight = 0;
        } else {
            if (movie != null) {
                desiredWidth = movie.width();
                desiredHeight = movie.height();
            } else {
                desiredWidth = bitmap.getWidth();
                desiredHeight = bitmap.getHeight();
            }
            // Content sizes are clamped to at least 1 so the aspect division below never divides
            // by zero.
            if (desiredWidth <= 0)
                desiredWidth = 1;
            if (desiredHeight <= 0)
                desiredHeight = 1;
            measureWidth = widthMode != MeasureSpec.EXACTLY;
            measureHeight = heightMode != MeasureSpec.EXACTLY;
            desiredAspect = (float) desiredWidth / (float) desiredHeight;
        }

        int pleft = getPaddingLeft();
        int pright = getPaddingRight();
        int ptop = getPaddingTop();
        int pbottom = getPaddingBottom();

        int widthSize;
        int heightSize;

        // Both dimensions EXACTLY (or no content): size is content plus padding, at least the
        // suggested minimum, resolved against each spec.
        if (!measureWidth && !measureHeight) {
            int w = desiredWidth + pleft + pright;
            int h = desiredHeight + ptop + pbottom;

            w = Math.max(w, getSuggestedMinimumWidth());
            h = Math.max(h, getSuggestedMinimumHeight());

            widthSize = resolveSizeAndState(w, widthMeasureSpec, 0);
            heightSize = resolveSizeAndState(h, heightMeasureSpec, 0);
        } else {
            widthSize = measureDimension(desiredWidth + pleft + pright, Integer.MAX_VALUE, widthMeasureSpec);
            heightSize = measureDimension(desiredHeight + ptop + pbottom, Integer.MAX_VALUE, heightMeasureSpec);

            // Non-zero only when content exists; the code below then stretches one free dimension
            // to match the content's aspect ratio.
            if (desiredAspect != 0.0f) {
                float actualAspect = (float) (widthSize - pleft - pright) / (heightSize - ptop - pbottom);

                if (Math.abs(actualAspect - desiredAspect) > 0.0000001) {
                    boolean done = false;

                    if (measureWidth) {
                        // Example: content 200x100, width AT_MOST 1000, height EXACTLY 300, no
                        // padding: widths start at 200, newWidth is 2 * 300 = 600, re-measuring
                        // gives 600, and it fits, so the width becomes 600.
                        int newWidth = (int) (desiredAspect * (heightSize - ptop - pbottom)) + pleft + pright;
                        if (!measureHeight && !legacyMeasure) {
                            widthSize = measureDimension(newWidth, Integer.MAX_VALUE, widthMeasureSpec);
                        }
                        if (newWidth <= widthSize) {
                            widthSize = newWidth;
                            done = true;
                        }
                    }

                    // Height is adjusted only when the width could not be; here newHeight is the
                    // padded width divided by the aspect.
                    if (!done && measureHeight) {
                        int newHeight = (int) ((widthSize - pleft - pright) / desiredAspect) + ptop + pbottom;
                        if (!measureWidth && !legacyMeasure) {
                            heightSize = measureDimension(newHeight, Integer.MAX_VALUE, heightMeasureSpec);
                        }

                        if (newHeight <= heightSize) {
                            heightSize = newHeight;
                        }
                    }
                }
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Drives invalidateIfVisible, so frames stop while the screen is off and resume when it
        // turns on.
        screenOn = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        invalidateIfVisible();
    }

    public void setAutoStop(boolean autoStop) {
        // Takes effect in the next updateMovieTime.
        this.autoStop = autoStop;
        invalidate();
    }

    /** 是否为GIF图片，true:GIF false:普通图片 */
    public void setIsGif(boolean isGif) {
        // Read by the next loadResource or loadFile and by invalidateIfVisible; content already
        // loaded is not decoded again.
        this.isGif = isGif;
    }

    public void setMovie(Movie movie) {
        this.isGif = true;
        // Any bitmap stays set, but the movie takes priority in every path.
        this.movie = movie;
        requestLayout();
    }

    public void setMovieTime(int time) {
        // Shows only while paused, because a running onDraw overwrites movieTime from the clock.
        movieTime = time;
        invalidateIfVisible();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Without autoStop the start shifts so play resumes where it paused: paused at 300
            // with now 5000 gives start 4700, so the next elapsed time is 300. With autoStop a 0
            // start restarts from the beginning.
            movieStartTime = autoStop ? 0 : (SystemClock.uptimeMillis() - movieTime);
        }
        invalidateIfVisible();
    }

    public void setResourceId(int id) {
        loadResource(id, null);
    }

    /** Loads the resource as a GIF (isGif) or as a still image. */
    public void setResourceId(int id, boolean isGif) {
        setIsGif(isGif);
        setResourceId(id);
    }

    public void setResourceUri(Uri uri) {
        loadUri(uri, null);
    }

    public void setResourceUrl(String url) {
        loadUrl(url, null);
    }

    public void setScaleType(ScaleType scaleType) {
        // drawMatrix is recomputed from scaleType only in onLayout, through updateScaleMatrix.
        this.scaleType = scaleType;
        invalidateIfVisible();
    }

    @Override
    public void start() {
        setPaused(false);
    }

    @Override
    public void stop() {
        setPaused(true);
    }

    /**
     * Fetches and decodes off the UI thread, then hands the result to the view. The weak reference
     * lets the view be collected while a load is pending.
     */
    static class GifLoadTask extends ParallelAsyncTask<Void, Void, Void> {
        WeakReference<XGifView> viewRef;
        String url;
        GifLoadListener listener;
        /**
         * Decoded in the background and handed to the view in onPostExecute, on the UI thread
         * that draws it.
         */
        boolean isGif;
        Movie movie;
        Bitmap bitmap;

        GifLoadTask(XGifView view, String url, GifLoadListener listener) {
            this.viewRef = new WeakReference<XGifView>(view);
            this.url = url;
            this.listener = listener;
        }

        @Override
        @SuppressLint("WrongThread")
        protected Void doInBackground(Void... params) throws Exception {
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // Fetches through the module adapter; a null stream is logged and no result is
            // produced.
            InputStream in = AdManager.getModuleAdapter().httpQuery(0, url, null);
            if (in == null) {
                AdManager.logE("get gif return null->url=" + url, null);
                return null;
            }

            try {
                XGifView view = viewRef.get();
                // If the view has already been collected, the task stops before decoding.
                if (view == null) {
                    return null;
                }
                // The URL path's suffix decides the decoder here, overriding any isGif set from
                // attributes.
                isGif = String.valueOf(Uri.parse(url).getPath()).endsWith(".gif");
                if (isGif) {
                    // decodeMovieStream also closes the stream; the finally below closes it again.
                    movie = view.decodeMovieStream(in);
                } else {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (movie == null && bitmap == null) {
                    // Throwing moves an undecodable response onto the failure path instead of
                    // treating it as loaded.
                    throw new IOException("undecodable image->url=" + url);
                }
            } finally {
                AdUtils.closeSilent(in);
            }

            return null;
        }

        @Override
        protected void onError(Throwable ex) {
            // Logs the url together with the failure before notifying the listener.
            AdManager.logE("load gif resource failed!->url=" + url, ex);
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            XGifView view = viewRef.get();
            if (view == null) {
                return;
            }
            // All three fields are replaced, so a URL load clears whichever kind of content was
            // shown before.
            view.isGif = isGif;
            view.movie = movie;
            view.bitmap = bitmap;
            // The layout request leads to measuring and rebuilding the matrix; the invalidate
            // draws the result and, for a running movie, starts the frame loop.
            view.requestLayout();
            view.postInvalidate();
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }
}
