package com.lormevio.accounting.d;

/** How a data recovery ended; code 1 is success. */
public class RestoreResult {

    public final int code;
    public final String desc;

    public RestoreResult(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
