/*
 * Shows TopicAdData items as plain ListAdView title rows, with no changes.
 */
package com.belnorex.yyad.adview;

import android.content.Context;

import com.belnorex.yyad.addata.TopicAdData;

public class TopicAdView extends ListAdView<TopicAdData> {

    public TopicAdView(Context context) {
        super(context);
    }
}
