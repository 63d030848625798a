package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

import java.util.List;

/**
 * Who takes part in an activity; status 0 not started, 1 signing up, 2 running, 3 ended.
 */
@JsonObject
public class ActivityInfo {
    private List<String> avatars;
    private int count;
    private int status;

    public List<String> getAvatars() {
        return avatars;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }
}
