package com.belnorex.yyad.paging;

import com.belnorex.yyad.addata.AdData;
import com.belnorex.yyad.utils.JsonObject;

import java.util.List;

/**
 * The ads of one page (second step of the query).
 */
@JsonObject
public class AdListResponse {
    private List<AdData> adDataList;

    public List<AdData> getAdDataList() {
        return adDataList;
    }
}
