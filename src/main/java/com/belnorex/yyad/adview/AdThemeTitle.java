/*
 * Renders the header row above an ad item: its theme title and, when the item has a more link, a
 * clickable more label with an arrow. bindData sets visibility and click handling from the item
 * and recolors the row for the service ad position. onMeasure gives the row a fixed 55 dp height
 * unless the parent sets the height exactly.
 */
package com.belnorex.yyad.adview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.AdItem;

public class AdThemeTitle extends LinearLayout {
    private Context context;
    private TextView titleView;
    private TextView moreView;
    private ImageView arrowView;
    private View labelView;
    private String adPos;

    public AdThemeTitle(Context context) {
        super(context);
        initView(context);
    }

    public AdThemeTitle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdThemeTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdThemeTitle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The host's skin drawable is preferred; the bundled selector of the same name is used
        // when the skin returns none.
        Drawable bgDrawable = AdManager.getModuleAdapter().getSkinDrawable(context, "skin_bg_transparent_view_selector");
        if (bgDrawable == null) {
            bgDrawable = ContextCompat.getDrawable(context, R.drawable.skin_bg_transparent_view_selector);
        }
        setBackgroundDrawable(bgDrawable);
        LayoutInflater.from(getContext()).inflate(R.layout.ad_theme_title, this, true);
        titleView = (TextView) findViewById(R.id.content_title);
        moreView = (TextView) findViewById(R.id.content_more);
        arrowView = (ImageView) findViewById(R.id.content_arrow);
        labelView = findViewById(R.id.label);
    }

    public void bindData(final AdItem item, final String adPos) {
        // Stored before any check, so it is kept even when the row hides.
        this.adPos = adPos;

        // An item flagged invisible hides the whole row and skips the rest of binding.
        if (!item.isVisible()) {
            setVisibility(GONE);
            return;
        }

        final String title = item.getThemeTitle();
        String moreStr = item.getMoreUrl();

        titleView.setText(title);

        // The service ad position gets fixed colors and a bundled selector background in place of
        // the skin one set in initView.
        if (TextUtils.equals(adPos, AdManager.getServiceAdPos())) {
            int textPrimaryColor = ContextCompat.getColor(context, R.color.text_primary);
            int textSecondColor = ContextCompat.getColor(context, R.color.text_second);
            int textThirdColor = ContextCompat.getColor(context, R.color.text_third);
            titleView.setTextColor(textPrimaryColor);
            moreView.setTextColor(textSecondColor);
            labelView.setBackgroundColor(textThirdColor);
            setBackgroundResource(R.drawable.skin_bg_view_selector);
        }

        if (!TextUtils.isEmpty(moreStr)) {
            moreView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // The click records an event with the item's access URL, not its more URL, then opens
            // the item through AdManager.openTitleAd.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.getModuleAdapter().recordEvent(getContext(), adPos, "广告主题", "url", item.getAccessUrl());
                    AdManager.openTitleAd(getContext(), item);
                }
            });
        } else {
            moreView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
            // Clearing the listener alone leaves the view clickable, so clickable is turned off
            // too.
            setOnClickListener(null);
            setClickable(false);

            // With no more link and no title there is nothing to show, so the row hides.
            if (TextUtils.isEmpty(title)) {
                setVisibility(GONE);
                return;
            }
        }

        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height mode other than EXACTLY, such as the AT_MOST of wrap content, becomes an exact
        // 55 dp; an exact height from the parent is kept.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY ?
                MeasureSpec.makeMeasureSpec(AdUtils.dip2px(getContext(), 55), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
