/*
 * An ad item that also carries a project id and a picture URL.
 */
package com.belnorex.yyad.addata;

import com.belnorex.yyad.utils.JsonObject;

@JsonObject
public class ActivityAdData extends AdItem {
    private String projectId;
    private String picUrl;

    public String getProjectId() {
        return projectId;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
