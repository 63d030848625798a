/*
 * Turns each item into an 80dp card: the base title row, centred and in red, under a ScratchView
 * of the same size. The ScratchView is added after the row, so it draws on top.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.widget.ScratchView;

/**
 * Scratch-card ad: each item's row lies under a ScratchView; once scratched off, a tap on it opens the item.
 */
public class ScratchAdView extends ListAdView<ScratchAdData> {

    public ScratchAdView(Context context) {
        super(context);
    }

    @Override
    protected View createRow(ScratchAdData item) {
        int height = AdUtils.dip2px(getContext(), 80);
        FrameLayout card = new FrameLayout(getContext());
        // The cast holds because ListAdView.createRow returns a TextView. The row keeps the click
        // listener that opens the item.
        TextView prize = (TextView) super.createRow(item);
        prize.setGravity(Gravity.CENTER);
        prize.setTextColor(ContextCompat.getColor(getContext(), R.color.red_color_ee4f4f));
        card.addView(prize, LayoutParams.MATCH_PARENT, height);
        ScratchView scratchView = new ScratchView(getContext());
        scratchView.setContentText("刮开有惊喜");
        // Scratching is enabled at once on every card.
        scratchView.setCanScratch(true);
        card.addView(scratchView, LayoutParams.MATCH_PARENT, height);
        return card;
    }
}
