package com.lormevio.accounting.net.data;

/** What the app tells about itself. */
public class AboutUsData {

    private String wechatGroup;

    public String getWechatGroup() {
        return wechatGroup;
    }
}
