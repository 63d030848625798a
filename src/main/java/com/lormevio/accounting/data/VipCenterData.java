/*
 * Holds the user's VIP centre state with getters only, so its fields keep their defaults unless a
 * parser sets them directly. The expiry date stays text, and nothing here parses it.
 */
package com.lormevio.accounting.data;

import java.util.List;

/** The VIP centre of the user: vipStatus 0 not opened; rechargeType 5 renews by itself; expireDate yyyy-MM-dd. */
public class VipCenterData {

    private int vipStatus;
    private int rechargeType;
    private String vipName;
    private String expireDate;
    private String privilegeUrl;
    private String authorityTip;
    private String moreAuthorityText;
    /**
     * Null when absent rather than empty. Each item gives one privilege's name and icon address.
     */
    private List<VipAuthorityItem> authorities;

    public int getVipStatus() {
        return vipStatus;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public String getVipName() {
        return vipName;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getPrivilegeUrl() {
        return privilegeUrl;
    }

    public String getAuthorityTip() {
        return authorityTip;
    }

    public String getMoreAuthorityText() {
        return moreAuthorityText;
    }

    public List<VipAuthorityItem> getAuthorities() {
        return authorities;
    }

    /**
     * One privilege shown in the centre, held as a name and an icon URL, both as text.
     */
    public static class VipAuthorityItem {

        private String name;
        private String iconUrl;

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
