package com.ciba.network.callback;

/** Stand-in for the house network's support library: the answer to a request, on a background thread. */
public interface RequestCallback {
    void onSuccess(String body);

    void onFailed(int code, String message);
}
