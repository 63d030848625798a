/*
 * Shows plain AdItem entries as unchanged ListAdView title rows, one per item.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.AdItem;

public class AdMobileAdView extends ListAdView<AdItem> {

    public AdMobileAdView(Context context) {
        super(context);
    }
}
