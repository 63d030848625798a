/*
 * An AdItem that also carries one image URL for the entry.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.utils.JsonObject;

@JsonObject
public class GridAdData extends AdItem {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
