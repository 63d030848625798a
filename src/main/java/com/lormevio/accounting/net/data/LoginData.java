package com.lormevio.accounting.net.data;

/** A signed-in user and the token of its session. */
public class LoginData {

    private String userId;
    private String token;
    private String mobileNo;
    private String nickName;
    /** 1 while the user is a VIP member. */
    private int vipState;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getNickName() {
        return nickName;
    }

    public int getVipState() {
        return vipState;
    }
}
