package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/** Stand-in: shares one object (for Weibo apps before multi-messages). */
public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;
}
