/*
 * Holds the server's flags for bound WeChat, QQ and phone accounts; each stays false unless the
 * answer sets it.
 */
package com.lormevio.accounting.net.data;

/** Which accounts the user has bound. */
public class BindState {

    private boolean weixinBound;
    private boolean qqBound;
    private boolean phoneBound;

    public boolean isWeixinBound() {
        return weixinBound;
    }

    public boolean isQqBound() {
        return qqBound;
    }

    public boolean isPhoneBound() {
        return phoneBound;
    }
}
