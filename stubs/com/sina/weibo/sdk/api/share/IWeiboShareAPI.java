package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/** Stand-in for the Weibo SDK's share API. */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** The share level of the Weibo app on the device; -1 when there is none. */
    int getWeiboAppSupportAPI();

    /** Hands the request to the Weibo app; false when there is none. */
    boolean sendRequest(Activity activity, BaseRequest request);
}
