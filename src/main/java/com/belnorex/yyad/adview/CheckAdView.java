/*
 * Shows CheckAdData items as plain ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.CheckAdData;

public class CheckAdView extends ListAdView<CheckAdData> {

    public CheckAdView(Context context) {
        super(context);
    }
}
