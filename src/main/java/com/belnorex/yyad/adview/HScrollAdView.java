/*
 * Shows HScrollAdData items as plain vertical ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.HScrollAdData;

public class HScrollAdView extends ListAdView<HScrollAdData> {

    public HScrollAdView(Context context) {
        super(context);
    }
}
