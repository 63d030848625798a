/*
 * Wraps a PopupWindow that holds one text button. show places it near the bottom right of the
 * anchor's window and dismiss removes it. A tap calls whichever listener is set at that moment.
 */
package com.lormevio.accounting.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormevio.accounting.utils.AmountFormatter;

/** The microphone button floating over the account page; a tap starts voice bookkeeping. */
public class VoiceTipPopup {

    private final View anchor;
    private final PopupWindow popup;
    private VoiceTipListener listener;

    public VoiceTipPopup(Activity activity, View anchor) {
        this.anchor = anchor;
        TextView view = new TextView(activity);
        int padding = AmountFormatter.dpToPx(activity, 10);
        view.setPadding(padding, padding, padding, padding);
        view.setText("语音记账");
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFFFF8A00);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set or replaced after
                // construction.
                if (listener != null) {
                    listener.onVoiceClick();
                }
            }
        });
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setListener(VoiceTipListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /** Over the anchor's bottom right, once the anchor is in a window. */
    public void show() {
        // An anchor that is not yet in a window has no token to show a popup over. The isShowing
        // check keeps the popup from being shown a second time.
        if (anchor.getWindowToken() != null && !popup.isShowing()) {
            // The gravity is measured from the window's bottom and end edges, 16 dp in from the
            // end and 80 dp up; the anchor only supplies the window.
            popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.END, AmountFormatter.dpToPx(anchor.getContext(), 16),
                    AmountFormatter.dpToPx(anchor.getContext(), 80));
        }
    }

    public void dismiss() {
        popup.dismiss();
    }

    public interface VoiceTipListener {
        void onVoiceClick();
    }
}
