/*
 * Builds a vertical column of title rows from ad items sorted by iorder, and hides itself when
 * there is nothing to show. Subclasses change only createRow.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.AdItem;

import java.util.Collections;
import java.util.List;

/**
 * Plain list ad: one row per item showing its title; a tap opens the item through AdManager.openAd. The ad types
 * that have no layout of their own show the same way.
 */
public class ListAdView<T extends AdItem> extends LinearLayout implements AdDataView<T> {

    public ListAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void bindData(List<T> items, String adPos, String extra) {
        // Old rows go first, so each bind replaces the rows instead of appending, and an empty
        // bind leaves no rows behind while hidden.
        removeAllViews();
        if (items == null || items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Sorts the caller's list in place by iorder, so the caller also sees the new order.
        Collections.sort(items);
        for (T item : items) {
            addView(createRow(item), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    protected View createRow(final T item) {
        TextView row = new TextView(getContext());
        // 12dp becomes pixels for this screen: at density 2.0, 12*2+0.5 truncates to 24.
        int padding = AdUtils.dip2px(getContext(), 12);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
        row.setBackgroundResource(R.drawable.skin_bg_view_selector);
        row.setText(item.getTitle());
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row captures its own item, so a tap opens that row's entry.
                AdManager.openAd(getContext(), item);
            }
        });
        return row;
    }
}
