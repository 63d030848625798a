package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's message of several objects (only the image here). */
public class WeiboMultiMessage {

    public ImageObject imageObject;
}
