package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.ScratchAdData;
import com.belnorex.yyad.widget.ScratchView;

import java.util.Collections;
import java.util.List;

/**
 * Scratch-card ad: each item's title lies under a ScratchView; once scratched off, a tap on it opens the item.
 */
public class ScratchAdView extends LinearLayout implements AdDataView<ScratchAdData> {

    public ScratchAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void bindData(List<ScratchAdData> items, String adPos, String extra) {
        removeAllViews();
        if (items == null || items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        Collections.sort(items);
        int height = AdUtils.dip2px(getContext(), 80);
        for (final ScratchAdData item : items) {
            FrameLayout card = new FrameLayout(getContext());
            TextView prize = new TextView(getContext());
            prize.setGravity(Gravity.CENTER);
            prize.setTextColor(ContextCompat.getColor(getContext(), R.color.red_color_ee4f4f));
            prize.setText(item.getTitle());
            prize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.openAd(getContext(), item);
                }
            });
            card.addView(prize, LayoutParams.MATCH_PARENT, height);
            ScratchView scratchView = new ScratchView(getContext());
            scratchView.setContentText("刮开有惊喜");
            scratchView.setCanScratch(true);
            card.addView(scratchView, LayoutParams.MATCH_PARENT, height);
            addView(card, LayoutParams.MATCH_PARENT, height);
        }
    }
}
