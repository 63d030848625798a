package com.belnorex.yyad.addata;

import com.belnorex.yyad.AdType;
import com.belnorex.yyad.utils.JsonObject;

/**
 * A loan offer. The two opi texts hold two parts separated by ";".
 */
@JsonObject
public class DljAdData extends AdItem {
    /** The template type of the ad (DLJ_V or DLJ_H). */
    private int type;
    private String iconUrl;
    private String name;
    private String num;
    private String numExplain;
    private String opiText;
    private String opiTextFallback;
    private String btnText;

    public AdType getAdType() {
        return AdType.fromValue(type);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getNumExplain() {
        return numExplain;
    }

    public String getOpiText() {
        return opiText;
    }

    public String getOpiTextFallback() {
        return opiTextFallback;
    }

    public String getBtnText() {
        return btnText;
    }
}
