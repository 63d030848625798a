package com.lormevio.accounting.net;

/** The server's answer: code 1 is success, desc tells why not, result holds the data. */
public class ApiResponse<T> {

    public static final int CODE_SUCCESS = 1;
    /** The session of the signed-in user has expired. */
    public static final int CODE_SESSION_EXPIRED = -5555;

    private int code;
    private String desc;
    private T result;

    public ApiResponse() {
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", desc=" + desc + "}";
    }
}
