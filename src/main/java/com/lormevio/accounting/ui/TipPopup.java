package com.lormevio.accounting.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormevio.accounting.utils.AmountFormatter;

/** A short hint over a view; it goes when touched, or after dismissDelay ms when that is above 0. */
public class TipPopup extends PopupWindow {

    private final int dismissDelay;

    public TipPopup(Context context, String text, int dismissDelay) {
        super(context);
        this.dismissDelay = dismissDelay;
        TextView view = new TextView(context);
        int padding = AmountFormatter.dpToPx(context, 8);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xCC000000);
        view.setTextColor(0xFFFFFFFF);
        view.setText(text);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Shows the tip at the offset from the anchor's window, placed by the gravity. */
    public TipPopup showAt(View anchor, int x, int y, int gravity) {
        if (anchor.getWindowToken() != null) {
            showAtLocation(anchor, gravity, x, y);
            if (dismissDelay > 0) {
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, dismissDelay);
            }
        }
        return this;
    }
}
