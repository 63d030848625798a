/*
 * An AdItem read from JSON that adds a record id and a style string.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.utils.JsonObject;

@JsonObject
public class StyledAdData extends AdItem {
    private String recordId;
    private String style;

    public String getRecordId() {
        return recordId;
    }

    public String getStyle() {
        return style;
    }
}
