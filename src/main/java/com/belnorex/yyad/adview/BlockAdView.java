/*
 * Shows BlockAdData items as plain ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.BlockAdData;

public class BlockAdView extends ListAdView<BlockAdData> {

    public BlockAdView(Context context) {
        super(context);
    }
}
