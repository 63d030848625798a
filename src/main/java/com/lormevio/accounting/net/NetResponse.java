package com.lormevio.accounting.net;

/** An answer of {@link JzNetApi}; same form as the app server's. */
public class NetResponse<T> extends ApiResponse<T> {
}
