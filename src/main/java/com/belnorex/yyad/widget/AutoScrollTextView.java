/*
 * Rotates a single-line text display through a list of strings, sliding each new line up from
 * below while the old one slides out upward. A Handler on the main looper drives the cycle. Each
 * tick advances a running index, shows the list item at that index modulo the list size, and
 * schedules the next tick after the stay duration. Taps report the position of the shown item to
 * an optional listener.
 */
package com.belnorex.yyad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belnorex.yyad.R;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private List<String> textList = new ArrayList<>();
    /**
     * Running count of ticks, not a list position. -1 means no list item has been shown yet, and
     * readers take the count modulo the list size, so a count of 5 in a list of 3 shows item 2.
     */
    private int currentIndex = -1;
    private Context context;
    private OnItemClickListener itemClickListener;

    //text size
    private float textSize;
    //padding
    private int padding;
    //stay duration
    private int stayDuration;
    //anim duration
    private int animDuration;

    public AutoScrollTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoScrollTextView);
        // Attribute values come back in pixels, and the fallback is 12sp converted to pixels,
        // which is why makeView sets the size with COMPLEX_UNIT_PX.
        textSize = typedArray.getDimension(R.styleable.AutoScrollTextView_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        // The fallback of 20 is used as raw pixels and is not converted from dp.
        padding = (int) typedArray.getDimension(R.styleable.AutoScrollTextView_padding, 20);
        // By default each item stays 4000 ms and each slide lasts 400 ms.
        stayDuration = typedArray.getInteger(R.styleable.AutoScrollTextView_stayDuration, 4 * 1000);
        animDuration = typedArray.getInteger(R.styleable.AutoScrollTextView_animDuration, 400);
        typedArray.recycle();

        initAnimations();
    }

    private void initAnimations() {
        // setFactory has the switcher create its two child views through makeView, so this must
        // run before setText calls getNextView.
        setFactory(this);

        // Both slides move a fixed 300 pixels whatever the view height: the new line rises from
        // 300 px below and decelerates into place, and the old one accelerates 300 px upward.
        Animation in = new TranslateAnimation(0, 0, 300, 0);
        in.setDuration(animDuration);
        in.setInterpolator(new DecelerateInterpolator());

        Animation out = new TranslateAnimation(0, 0, 0, -300);
        out.setDuration(animDuration);
        out.setInterpolator(new AccelerateInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void startScroll() {
        // Dropping any queued tick first keeps repeated calls from running two interleaved cycles.
        handler.removeMessages(1001);
        handler.sendEmptyMessage(1001);
    }

    public void stopScroll() {
        // This goes through the queue, so a tick already due ahead of it still runs. Handling 1002
        // then removes the rescheduled tick.
        handler.sendEmptyMessage(1002);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setClickable(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first tick or on an empty list are ignored, and the modulo turns
                // the running count into a list position.
                if (itemClickListener != null && textList.size() > 0 && currentIndex != -1) {
                    itemClickListener.onItemClick(currentIndex % textList.size());
                }
            }
        });
        return textView;
    }

    /**
     * set OnItemClickListener
     *
     * @param itemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setText(CharSequence text) {
        // Writes into the hidden child and then flips to it, so the slide animations play on every
        // call.
        TextView nextView = (TextView) getNextView();
        // Once ticking has started, the argument is ignored and the text comes from the list; a
        // one-item list always shows item 0.
        if (currentIndex != -1) {
            nextView.setText(textList.size() < 2 ? textList.get(0) : textList.get(currentIndex % textList.size()));
        } else {
            nextView.setText(text);
        }

        nextView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        showNext();

    }

    public void setTextList(List<String> textList) {
        this.textList.clear();
        // The items are copied into this view's own list, so later changes to the caller's list do
        // not affect what is displayed.
        this.textList.addAll(textList);
        // Resetting to -1 makes the next tick show item 0; a running cycle keeps its timing and is
        // not restarted.
        this.currentIndex = -1;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // With an empty list nothing is shown, but the tick is still rescheduled, so
                    // items set later start appearing without another startScroll.
                    if (textList.size() > 0) {
                        ++currentIndex;
                        setText(textList.get(currentIndex % textList.size()));
                    }
                    handler.sendEmptyMessageDelayed(1001, stayDuration);
                    break;
                case 1002:
                    handler.removeMessages(1001);
                    break;
                default:
                    break;
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
