/*
 * Shows XzbAdData items as plain ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.XzbAdData;

public class XzbAdView extends ListAdView<XzbAdData> {

    public XzbAdView(Context context) {
        super(context);
    }
}
