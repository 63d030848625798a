package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

/**
 * The ad backend's envelope: code 0 is success, any other code comes with desc.
 */
@JsonObject
public class ApiResponse<T> {
    private int code;
    private String desc;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
