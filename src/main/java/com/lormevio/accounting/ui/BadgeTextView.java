/*
 * A text view styled as a rounded red count that sits at the top-end corner of a target view.
 * `setTargetView` moves the target into a private `FrameLayout` subclass placed at the target's
 * old index with the target's old layout params, then adds the badge on top. A later badge for a
 * target already inside such a frame reuses it.
 */
package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.accounting.utils.AmountFormatter;

/** A red count shown on the top right corner of another view. */
public class BadgeTextView extends TextView {

    public BadgeTextView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFEE4F4F);
        background.setCornerRadius(AmountFormatter.dpToPx(context, 8));
        setBackgroundDrawable(background);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
        // Top|end gravity in a `FrameLayout` puts the badge in the corner. `setBadgeMargin` casts
        // to these params, so they must stay `FrameLayout.LayoutParams`.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Margins in dp from the target's corner. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(AmountFormatter.dpToPx(getContext(), left), AmountFormatter.dpToPx(getContext(), top),
                AmountFormatter.dpToPx(getContext(), right), AmountFormatter.dpToPx(getContext(), bottom));
        setLayoutParams(params);
    }

    /** "99+" above 99. */
    public void setBadgeCount(int count) {
        // For example, 120 shows "99+" and 99 shows "99".
        setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** Puts the badge over the target: the target moves into a frame that holds both. */
    public void setTargetView(View target) {
        // Detaches from an earlier parent first; adding a view that already has a parent throws.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target without a parent leaves the badge detached.
        if (parent == null) {
            return;
        }
        // The target was wrapped before, so the badge just joins that frame.
        if (parent instanceof BadgeFrame) {
            parent.addView(this);
            return;
        }
        // Index and params are read before removing the target, so the frame takes its exact
        // place.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        BadgeFrame frame = new BadgeFrame(getContext());
        parent.addView(frame, index, params);
        // The target fills the frame, and the frame's size follows the target's old params.
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this);
    }

    /**
     * Private, so the `instanceof` check above matches only frames this class made.
     */
    private static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }
}
