/*
 * Shows the title of the first link ad as a horizontal, clickable row, and hides the row when
 * there is nothing usable to show. bindData validates the data, sets the text and calls
 * applyTheme, which restyles the row only for the service ad position. A tap records an event
 * carrying the ad's URL and then hands the ad to AdManager.openAd. onMeasure gives the row a fixed
 * 36dp height unless the parent already supplies an exact height.
 */
package com.belnorex.yyad.adview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnorex.yyad.AdDataView;
import com.belnorex.yyad.AdManager;
import com.belnorex.yyad.AdUtils;
import com.belnorex.yyad.R;
import com.belnorex.yyad.addata.LinkAdData;

import java.util.List;

public class AdLinkView extends LinearLayout implements AdDataView<LinkAdData> {
    private Context context;

    private TextView linkText;
    private ImageView arrowView;

    /**
     * Set by bindData on every call, even when the row ends up hidden, and read by applyTheme to
     * decide whether the service-position styling applies.
     */
    private String adPos;

    public AdLinkView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only for the service position: this replaces the transparent selector set in init with the
     * opaque one and switches the text to the primary colour. Every other position keeps the
     * styling from init.
     */
    private void applyTheme() {
        if (TextUtils.equals(adPos, AdManager.getServiceAdPos())) {
            int textPrimaryColor = ContextCompat.getColor(context, R.color.text_primary);

            linkText.setTextColor(textPrimaryColor);
            setBackgroundResource(R.drawable.skin_bg_view_selector);
        }
    }

    private void init(Context context) {
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The skin supplied by the module adapter wins. The bundled drawable is used only when the
        // adapter returns null for this name.
        Drawable drawable = AdManager.getModuleAdapter().getSkinDrawable(context, "skin_bg_transparent_view_selector");
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, R.drawable.skin_bg_transparent_view_selector);
        }
        setBackgroundDrawable(drawable);

        // attachToRoot is true, so the layout's children become children of this row, which is
        // what lets the findViewById calls below reach them.
        LayoutInflater.from(context).inflate(R.layout.ad_text_link, this, true);

        linkText = (TextView) findViewById(R.id.ad_link_text);
        arrowView = (ImageView) findViewById(R.id.ad_link_arrow);
    }

    @Override
    public void bindData(List<LinkAdData> data, final String adPos, String label) {
        this.adPos = adPos;
        // Only data.get(0) is used and any further items are ignored. The row is hidden for a null
        // or empty list, an invalid first ad, or an empty title.
        if (data == null || data.size() == 0) {
            setVisibility(GONE);
        } else {
            final LinkAdData ad = data.get(0);
            if (!ad.isValid()) {
                setVisibility(GONE);
                return;
            }
            if (TextUtils.isEmpty(ad.getTitle())) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            linkText.setText(ad.getTitle());
            // Called after this.adPos is assigned, so the theme check sees the position passed in
            // this call.
            applyTheme();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.getModuleAdapter().recordEvent(getContext(), adPos, "文本链接广告", "url", ad.getUrl());
                    AdManager.openAd(getContext(), ad);
                }
            });
        }
    }

    /**
     * An AT_MOST or UNSPECIFIED height is replaced by exactly 36dp converted to pixels. An EXACTLY
     * spec from the parent, such as a fixed layout height, passes through untouched.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(AdUtils.dip2px(getContext(), 36), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
