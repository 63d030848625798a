package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's single-object message. */
public class WeiboMessage {

    public ImageObject mediaObject;
}
