/*
 * Shows BannerAdData items as plain ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.BannerAdData;

public class BannerAdView extends ListAdView<BannerAdData> {

    public BannerAdView(Context context) {
        super(context);
    }
}
