/*
 * Robolectric tests that drive four custom widgets through real measure, layout, draw and touch
 * dispatch, in native graphics mode so pixels drawn into bitmaps can be read back, with
 * ShadowGifMovie installed as a shadow. Time is moved by idling the main looper, which runs posted
 * animation and timer work. Background loads are awaited by sleeping real time while draining that
 * looper. Listeners write into plain lists, so each test asserts the exact order and count of
 * callbacks.
 */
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
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnorex.yyad.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGifMovie.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Forces the measured size with EXACTLY specs whatever the view would ask for, then places it
     * at the origin so the coordinates given to touch are in the view's own frame.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event has down time 0 and meta state 0 and goes straight to the view, so no parent
        // can intercept it; it is never recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * The stop callback must run exactly once, after which the view must report that it is not
     * running.
     */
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
        // Advancing the looper's clock by 300 ms runs the posted frame work; the draw after it is
        // where the test expects the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        gif.draw(canvas);
        assertEquals(Arrays.asList("stop"), stopped);
        assertTrue(!gif.isRunning());
    }

    private static XGifView.GifLoadListener record(final List<String> events) {
        return new XGifView.GifLoadListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        };
    }

    /**
     * Polls at most 500 times with a 10 ms real sleep, about 5 s, draining the main looper each
     * round so results posted from worker threads are delivered; on timeout it returns silently
     * and the caller's assertion fails instead.
     */
    private static void idleUntil(List<String> events, int size) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gifUrlIsShownOnTheMainThreadAndAnUndecodableOneFails() throws Exception {
        StubServer server = StubServer.start();
        final byte[] data = context.getResources().openRawResource(R.drawable.qianbao).readAllBytes();
        server.route("/anim.gif", r -> data);
        // A body that is not GIF data, which must end in onError.
        server.route("/broken.gif", r -> "not a gif");
        XGifView gif = new XGifView(context);
        final List<String> events = new ArrayList<>();
        // Drains anything already queued so the wait below can only end when the load posts its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        gif.loadUrl(server.url() + "/anim.gif", record(events));
        // Sleeps until the main looper has work; the looper is not run here, so the movie must
        // still be absent, showing the result is applied only on the main thread.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        assertNull(gif.getMovie());
        idleUntil(events, 1);
        gif.loadUrl(server.url() + "/anim.gif?v=2", record(events));
        idleUntil(events, 2);
        assertEquals(16, gif.getMovie().width());
        gif.loadUrl(server.url() + "/broken.gif", record(events));
        idleUntil(events, 3);
        assertEquals(Arrays.asList("loaded", "loaded", "error"), events);
    }

    /**
     * A readable file must give onLoaded and a missing one onError; the third load repeats the
     * first with SDK_INT forced to 18 and still expects onLoaded.
     */
    @Test
    public void gifFileReportsLoadedOnlyWhenItDecodes() throws Exception {
        File file = new File(context.getCacheDir(), "anim.gif");
        Files.copy(context.getResources().openRawResource(R.drawable.qianbao), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        XGifView gif = new XGifView(context);
        final List<String> events = new ArrayList<>();
        gif.loadFile(file.getPath(), record(events));
        gif.loadFile(new File(context.getCacheDir(), "missing.gif").getPath(), record(events));
        int sdk = Build.VERSION.SDK_INT;
        // ReflectionHelpers overwrites the static final field; the finally block restores the real
        // level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            gif.loadFile(file.getPath(), record(events));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Arrays.asList("loaded", "error", "loaded"), events);
    }

    /**
     * One full-width stroke across the 100 by 60 view must not fire the listener; after three rows
     * it fires once, and a fourth row must not fire it again.
     */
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
        // The 60 by 20 mask must draw opaque 0xFFC0C0C0 in its corner and something else along its
        // middle row, the content text, and after reset a fresh mask must show again.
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
        // Counts pixels on row 10 that differ from the mask colour; any such pixel means the text
        // is drawn over the mask.
        int text = 0;
        for (int x = 0; x < 60; x++) {
            if (shown.getPixel(x, 10) != 0xFFC0C0C0) text++;
        }
        assertTrue(text > 0);

        // Strokes across every odd row from 1 to 19, each a full down, move and up gesture, to
        // clear most of the mask.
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
        // Clearing the bitmap first means the grey corner can only come from this draw, two
        // seconds after the reset.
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
        // Clickable, so the child can take touches, unlike the child in the second half.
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

    /**
     * With three lines, the second appears between 3900 and 4000 ms of looper time after start,
     * its click reports index 1, and once stopped no third line appears within 8000 ms.
     */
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

        // At xhdpi's density of 2, the default size reads 24 px and a 14sp attribute reads 28 px.
        assertEquals(24f, ((TextView) ticker.getCurrentView()).getTextSize(), 0.01f);
        AutoScrollTextView sized = new AutoScrollTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textSize, "14sp").build());
        assertEquals(28f, ((TextView) sized.getCurrentView()).getTextSize(), 0.01f);
    }
}
