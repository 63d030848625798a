/*
 * Keeps a copy of the bound items in the same sorted order as the titles handed to
 * AutoScrollTextView, so a click position indexes both alike. Scrolling runs only while the view
 * is attached to a window.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.addata.NoticeAdData;
import com.belnorex.yyad.widget.AutoScrollTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notice ad: the items' titles scroll by one at a time; a tap opens the item shown.
 */
public class NoticeAdView extends AutoScrollTextView implements AdDataView<NoticeAdData> {
    private final List<NoticeAdData> items = new ArrayList<>();

    public NoticeAdView(Context context) {
        super(context);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AdManager.openAd(getContext(), items.get(position));
            }
        });
    }

    @Override
    public void bindData(List<NoticeAdData> data, String adPos, String extra) {
        // Cleared first, so an empty bind leaves no old item for a late click to open.
        items.clear();
        if (data == null || data.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Sorted in place by iorder before copying, so items and titles share one order.
        Collections.sort(data);
        items.addAll(data);
        List<String> titles = new ArrayList<>(data.size());
        for (NoticeAdData item : data) {
            titles.add(item.getTitle());
        }
        setTextList(titles);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling starts each time the view enters a window.
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Scrolling stops before the view leaves the window and restarts on the next attach.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
