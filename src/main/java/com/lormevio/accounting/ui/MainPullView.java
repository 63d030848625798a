/*
 * Passes touches to the list until the finger moves down past the touch slop while no visible
 * child can scroll further up, and then takes the gesture over. From then on, intercepting returns
 * true, so later events go to onTouchEvent. That method reports half the finger's travel and, on
 * release, whether the pull went far enough. The pulling flag, reset on each down, links the two
 * handlers.
 */
package com.lormevio.accounting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lormevio.accounting.utils.AmountFormatter;

/**
 * Holds the account list; pulling down while the list is at its top (or hidden, when empty) is
 * reported to the listener, and a pull of at least 80 dp counts as enough to add a record.
 */
public class MainPullView extends FrameLayout {

    private static final int ENOUGH_DP = 80;
    private final int touchSlop;
    private PullListener listener;
    private float downY;
    private boolean pulling;

    public MainPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullListener(PullListener listener) {
        this.listener = listener;
    }

    private boolean atTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A visible child that can still scroll up means the list is not at its top; hidden
            // children are ignored.
            if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
                && event.getY() - downY > touchSlop && atTop() && listener != null) {
            // Pulling only starts when a listener is set, which lets onTouchEvent call it without
            // a null check.
            pulling = true;
            listener.onPullStart();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        // Half the finger's travel, never negative: a 200 px drag reports 100 px.
        float distance = Math.max(0, (event.getY() - downY) / 2);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                listener.onPull(distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // A cancel always counts as not enough. On a 3x screen the 80 dp threshold is 240
                // px, so the finger must travel 480 px.
                listener.onPullEnd(event.getActionMasked() == MotionEvent.ACTION_UP
                        && distance >= AmountFormatter.dpToPx(getContext(), ENOUGH_DP));
                break;
            default:
                break;
        }
        return true;
    }

    public interface PullListener {
        /** How far (px) the user has pulled. */
        void onPull(float progress);

        void onPullStart();

        void onPullEnd(boolean enough);
    }
}
