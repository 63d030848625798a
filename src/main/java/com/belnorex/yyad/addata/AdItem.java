/*
 * Holds the JSON fields of one ad entry and orders entries by iorder, so views can sort a list
 * with Collections.sort. All fields are read-only except uriParams, which setExtraParams fills.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.utils.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of an ad's commercialsInfo. Items sort ascending by iorder.
 */
@JsonObject
public class AdItem implements Comparable<AdItem> {
    private String title;
    private String url;
    private String titleJumpUrl;
    private String accessUrl;
    private String moreUrl;
    private String themeTitle;
    private boolean show;
    private boolean visible;
    private boolean valid;
    private String startTime;
    private String endTime;
    private int iorder;
    /** Query parameters added to the link when it opens. */
    private Map<String, String> uriParams;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitleJumpUrl() {
        return titleJumpUrl;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isValid() {
        return valid;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Map<String, String> getUriParams() {
        return uriParams;
    }

    /** Adds the host's extra parameters to the ones the link carries. */
    public void setExtraParams(Map<String, String> extraParams) {
        // extraParams must be non-null. The map is made on first use, sized to the extra map, and
        // later keys overwrite equal keys already there.
        if (uriParams == null) {
            uriParams = new HashMap<>(extraParams.size());
        }
        uriParams.putAll(extraParams);
    }

    @Override
    public int compareTo(AdItem another) {
        // iorder 3 against 5 gives -2, so the item with 3 sorts first. Equal iorder gives 0, and
        // Collections.sort, being stable, keeps their order.
        return iorder - another.iorder;
    }
}
