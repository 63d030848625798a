/*
 * Adds pull-to-refresh to a single content view: dragging down while the content is at its top
 * pulls it down and exposes an animated indicator in the gap above. One offset field holds the
 * pull distance in pixels. Touch handling and a ValueAnimator change it and request a layout, and
 * onLayout places the indicator and the content from it. Releasing past two thirds of the refresh
 * height starts a refresh, which parks the offset at full height and notifies the listener. Later,
 * setRefreshing(false) slides it back after at least 1.5 seconds on screen.
 */
package com.belnorex.yyad.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnorex.yyad.R;

public class RefreshLayout extends ViewGroup {
    private int refreshHeight;
    private int touchSlop;
    private View targetView;
    private int downY = 0;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // This is 60dp in pixels; at density 3 it is 180 px, which makes the release threshold 120
        // px.
        this.refreshHeight = (int) (20 * 3 * density);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private boolean refreshing;
    /**
     * True from the moment a refresh ends until the offset animation reaches 0; while it is set,
     * new pulls are refused.
     */
    private boolean refreshDismissing;
    private long refreshStartTime;
    private View refreshView;
    private OnRefreshListener refreshListener;
    private Animatable refreshAnimation;
    /**
     * Pull distance in pixels, used in onLayout as both the content's top edge and the indicator's
     * bottom edge.
     */
    private int offset = 0;

    /**
     * Gesture decision: 0 is undecided, 1 means pulling down and owned by this layout, and 2
     * leaves the rest of the gesture to the child.
     */
    private int dragState = 0;
    private ValueAnimator offsetAnimator;

    private void animateOffsetTo(int to) {
        // Listeners are removed before cancel so the abandoned animation pushes no more values
        // into offset while the new one runs.
        if (offsetAnimator != null && offsetAnimator.isRunning()) {
            offsetAnimator.removeAllUpdateListeners();
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(offset, to).setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame only stores the value and asks for a layout; onLayout does the
                // positioning and starts or stops the indicator frames.
                offset = (int) animation.getAnimatedValue();
                requestLayout();
                if (offset == 0) {
                    refreshDismissing = false;
                }
            }
        });
        offsetAnimator.start();
    }

    private void setRefreshState(boolean state, boolean animation) {
        // Calls from setRefreshing skip a repeated state. Calls from a touch release always go
        // through, so a release below the threshold runs the hide path even when no refresh is
        // active.
        if (animation && refreshing == state) return;
        refreshing = state;
        if (refreshing) {
            refreshStartTime = System.currentTimeMillis();
            animateOffsetTo(refreshHeight);
            // The listener runs after the slide to full height has begun, for programmatic starts
            // as well as pulls.
            if (refreshListener != null) refreshListener.onRefresh();
        } else {
            refreshDismissing = true;
            // A repeated stop replaces an earlier pending hide instead of stacking a second one.
            removeCallbacks(hideRunnable);
            // Keeps the indicator visible at least 1500 ms from the start: a refresh ending 600 ms
            // in posts the hide 900 ms later. With no refresh ever started, refreshStartTime is 0,
            // the delay is negative and the hide runs at once.
            final long delay = refreshStartTime + 1500 - System.currentTimeMillis();
            if (delay > 0) {
                postDelayed(hideRunnable, delay);
            } else {
                hideRunnable.run();
            }
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateOffsetTo(0);
        }
    };

    private void ensureRefreshView() {
        if (refreshView != null) return;
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.refresh_anim);
        // The cast requires refresh_anim to be a frame animation; the view is created once and
        // then reused.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        addView(imageView);
        refreshView = imageView;
        refreshAnimation = animationDrawable;
    }

    private void findScrollableChild() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The first visible child other than the indicator becomes the content; later children
            // are neither measured nor laid out.
            if (child != refreshView && child.getVisibility() == VISIBLE) {
                targetView = child;
                return;
            }
        }
        targetView = null;
    }

    private void updateRefreshAnimation() {
        if (refreshAnimation == null) return;
        if (offset > 0) {
            if (!refreshAnimation.isRunning()) refreshAnimation.start();
        } else {
            if (refreshAnimation.isRunning()) refreshAnimation.stop();
        }
    }

    public boolean canChildScrollUp() {
        if (targetView == null) return false;
        // A registered callback replaces the built-in checks entirely.
        if (childScrollUpCallback != null) {
            return childScrollUpCallback.canScroll(this, targetView);
        }

        if (targetView instanceof ListView) {
            // Direction -1 asks whether the list can still move toward its top.
            return ListViewCompat.canScrollList((ListView) targetView, -1);
        }
        return targetView.canScrollVertically(-1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (offsetAnimator != null && offsetAnimator.isRunning()) offsetAnimator.cancel();
        // Only the visual offset and the dismiss flag are cleared; the refreshing flag keeps its
        // value.
        offset = 0;
        refreshDismissing = false;
        if (refreshAnimation != null && refreshAnimation.isRunning()) refreshAnimation.stop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Marking 2 here also makes onTouchEvent ignore moves for this gesture, until a later DOWN
        // passes these checks.
        if (targetView == null || !isEnabled() || refreshDismissing || refreshing || canChildScrollUp()) {
            dragState = 2;
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragState = 0;
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragState == 0) {
                    int dy = (int) (ev.getY() - downY);
                    // Movement within the touch slop decides nothing. Beyond it, downward claims
                    // the gesture and upward gives it to the child; for example, with a 24 px slop
                    // a move to downY + 30 intercepts.
                    if (Math.abs(dy) > touchSlop) {
                        dragState = dy > 0 ? 1 : 2;
                    }
                }
                break;
        }
        return dragState == 1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = this.offset;
        final View refreshView = this.refreshView;
        // Below refreshHeight the indicator is pinned at the top and squeezed to offset pixels
        // tall; beyond it, the indicator keeps full height and rides down with the content. With
        // refreshHeight 180, offset 90 gives 0..90 and offset 240 gives 60..240.
        final int top = Math.max(0, offset - refreshHeight);
        final int width = r - l;
        // onMeasure must already have run, since that is where refreshView is created.
        refreshView.layout(0, top, width, offset);
        if (targetView != null) {
            // The content keeps its measured height and is shifted down by offset, so its bottom
            // runs past this layout while pulled.
            targetView.layout(0, offset, width, offset + targetView.getMeasuredHeight());
        }
        updateRefreshAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findScrollableChild();
        ensureRefreshView();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0, height = 0;
        if (targetView != null) {
            // The layout sizes itself to the content, then clamps to the parent's limits unless
            // they are unspecified.
            measureChild(targetView, widthMeasureSpec, heightMeasureSpec);
            width = targetView.getMeasuredWidth();
            height = targetView.getMeasuredHeight();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        if (widthMode != MeasureSpec.UNSPECIFIED) {
            width = Math.min(widthSize, width);
        }
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = Math.min(heightSize, height);
        }

        // The indicator is measured no taller than the layout itself.
        int refreshHeight = Math.min(height, this.refreshHeight);
        refreshView.measure(MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(refreshHeight,
                MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    private int lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                lastY = downY;
                // The gesture is claimed only when a pull could begin, so the remaining events of
                // a touch the child did not take arrive here.
                return targetView != null && isEnabled() && !refreshDismissing
                        && !refreshing && !canChildScrollUp();
            case MotionEvent.ACTION_MOVE: {
                // When the child took no DOWN, the moves come here without passing the intercept,
                // so the gesture is decided here in the same way.
                if (dragState == 0 && Math.abs(event.getY() - downY) > touchSlop) {
                    dragState = event.getY() > downY ? 1 : 2;
                }
                if (dragState == 1) {
                    int y = (int) event.getY();
                    int deltaY = y - lastY;
                    // Uses the indicator's laid-out height, which onLayout set to min(offset,
                    // refreshHeight); while that height is 0, the offset tracks the finger
                    // directly.
                    int height = refreshView.getHeight();
                    int maxOffset = height * 2 / 3;
                    int offset = this.offset;
                    if (offset > maxOffset) {
                        // Resistance: the finger step is divided by the square of offset over
                        // maxOffset. With height 180 and offset 240, maxOffset is 120, the ratio
                        // is 2 and the divisor 4, so a 20 px finger move adds 5 px. The int cast
                        // drops steps that come out below 1.
                        int newOffset = (int) (deltaY / Math.pow((double) offset / maxOffset, 2));
                        newOffset = Math.max(0, offset + newOffset);
                        if (newOffset != offset) {
                            this.offset = newOffset;
                            requestLayout();
                        }
                    } else {
                        // Distance from the DOWN point, floored at 0 so dragging back above the
                        // start never pushes the content up.
                        int newOffset = Math.max(0, y - downY);
                        if (newOffset != offset) {
                            this.offset = newOffset;
                            requestLayout();
                        }
                    }
                    lastY = y;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release with refreshHeight 180, an offset of 120 or more starts a refresh,
                // and anything less slides back to 0.
                setRefreshState(offset >= refreshHeight * 2 / 3, false);
                return true;
        }
        return false;
    }

    private ChildScrollUpCallback childScrollUpCallback;

    public void setOnChildScrollUpCallback(@Nullable ChildScrollUpCallback callback) {
        childScrollUpCallback = callback;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshState(refreshing, true);
    }

    public interface ChildScrollUpCallback {
        boolean canScroll(@NonNull RefreshLayout refreshLayout, @Nullable View child);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
