package com.belnorex.yyad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnorex.yyad.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void gifResourcePlaysOnceAndStops() {
        XGifView gif = new XGifView(context);
        final List<String> stopped = new ArrayList<>();
        gif.setAutoStop(true);
        gif.loadResource(R.drawable.qianbao, () -> stopped.add("stop"));
        assertNotNull(gif.getMovie());
        assertEquals(16, (int) gif.getResSize().first);
        layout(gif, 16, 16);
        Canvas canvas = new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        gif.draw(canvas);
        assertTrue(gif.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        gif.draw(canvas);
        assertEquals(Arrays.asList("stop"), stopped);
        assertTrue(!gif.isRunning());
    }

    @Test
    public void scratchViewReportsOnlyPastFortyPercentCleared() {
        ScratchView scratch = new ScratchView(context);
        new FrameLayout(context).addView(scratch);
        final List<String> ok = new ArrayList<>();
        scratch.setScratchOkListener(() -> ok.add("ok"));
        scratch.setCanScratch(true);
        layout(scratch, 100, 60);
        touch(scratch, MotionEvent.ACTION_DOWN, 0, 5);
        touch(scratch, MotionEvent.ACTION_MOVE, 100, 5);
        assertTrue(ok.isEmpty());
        touch(scratch, MotionEvent.ACTION_MOVE, 100, 15);
        touch(scratch, MotionEvent.ACTION_MOVE, 0, 15);
        touch(scratch, MotionEvent.ACTION_MOVE, 0, 25);
        touch(scratch, MotionEvent.ACTION_MOVE, 100, 25);
        assertEquals(Arrays.asList("ok"), ok);
        touch(scratch, MotionEvent.ACTION_MOVE, 100, 35);
        assertEquals(1, ok.size());
    }

    @Test
    public void scratchViewAsLargeAsItsMaskShowsItsTextInPlaceAndAFreshMaskAfterReset() {
        ScratchView scratch = new ScratchView(context);
        // The mask's own size, 40px below the top of its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(60, 20);
        params.topMargin = 40;
        FrameLayout frame = new FrameLayout(context);
        frame.addView(scratch, params);
        scratch.setContentText("Go");
        scratch.setCanScratch(true);
        Robolectric.setupActivity(Activity.class).setContentView(frame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(40, scratch.getTop());
        Bitmap shown = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        scratch.draw(new Canvas(shown));
        assertEquals(0xFFC0C0C0, shown.getPixel(2, 2));
        int text = 0;
        for (int x = 0; x < 60; x++) {
            if (shown.getPixel(x, 10) != 0xFFC0C0C0) text++;
        }
        assertTrue(text > 0);

        for (int y = 1; y < 20; y += 2) {
            touch(scratch, MotionEvent.ACTION_DOWN, 0, y);
            touch(scratch, MotionEvent.ACTION_MOVE, 60, y);
            touch(scratch, MotionEvent.ACTION_UP, 60, y);
        }
        // Reset while the fade is pending: a new drawing is asked for, and the fresh mask stays.
        scratch.draw(new Canvas(shown));
        scratch.reset();
        assertTrue(scratch.isDirty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown.eraseColor(0);
        scratch.draw(new Canvas(shown));
        assertEquals(0xFFC0C0C0, shown.getPixel(2, 2));
    }

    @Test
    public void refreshLayoutRefreshesOnALongPullOnly() {
        RefreshLayout refresh = new RefreshLayout(context, Robolectric.buildAttributeSet().build());
        final List<String> refreshed = new ArrayList<>();
        refresh.setOnRefreshListener(() -> refreshed.add("refresh"));
        View list = new View(context);
        list.setClickable(true);
        refresh.addView(list);
        layout(refresh, 480, 800);
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 100);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 130);
        touch(refresh, MotionEvent.ACTION_UP, 100, 130);
        assertTrue(refreshed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 100);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 130);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 300);
        touch(refresh, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(Arrays.asList("refresh"), refreshed);

        // Made in code, over a child that takes no touch.
        refreshed.clear();
        refresh = new RefreshLayout(context);
        refresh.setOnRefreshListener(() -> refreshed.add("refresh"));
        refresh.addView(new View(context));
        layout(refresh, 480, 800);
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 100);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 130);
        touch(refresh, MotionEvent.ACTION_UP, 100, 130);
        assertTrue(refreshed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(refresh, MotionEvent.ACTION_DOWN, 100, 100);
        touch(refresh, MotionEvent.ACTION_MOVE, 100, 300);
        touch(refresh, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(Arrays.asList("refresh"), refreshed);
    }

    /** The line on show (Robolectric's ViewAnimator keeps only one of the two lines up to date). */
    private static TextView line(AutoScrollTextView ticker, String text) {
        for (int i = 0; i < ticker.getChildCount(); i++) {
            if (((TextView) ticker.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) ticker.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void autoScrollTextViewScrollsAndReportsTheShownLine() {
        AutoScrollTextView ticker = new AutoScrollTextView(context);
        final List<Integer> clicked = new ArrayList<>();
        ticker.setOnItemClickListener(clicked::add);
        ticker.setTextList(Arrays.asList("first", "second", "third"));
        ticker.startScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(line(ticker, "first"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(line(ticker, "second"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        line(ticker, "second").performClick();
        assertEquals(Arrays.asList(1), clicked);
        ticker.stopScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertNull(line(ticker, "third"));

        assertEquals(24f, ((TextView) ticker.getCurrentView()).getTextSize(), 0.01f);
        AutoScrollTextView sized = new AutoScrollTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textSize, "14sp").build());
        assertEquals(28f, ((TextView) sized.getCurrentView()).getTextSize(), 0.01f);
    }
}
