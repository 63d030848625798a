package com.belnorex.yyad;

import com.belnorex.yyad.addata.AdItem;

import java.util.List;

/**
 * A view that shows the items of one ad. Implementations are Views; {@code extra} is the ad's display
 * number (the row limit) where the view has one.
 */
public interface AdDataView<T extends AdItem> {
    void bindData(List<T> items, String adPos, String extra);
}
