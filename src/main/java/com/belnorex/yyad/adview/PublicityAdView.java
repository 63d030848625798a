/*
 * Shows PublicityAdData items as plain ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.PublicityAdData;

public class PublicityAdView extends ListAdView<PublicityAdData> {

    public PublicityAdView(Context context) {
        super(context);
    }
}
