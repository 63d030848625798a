package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A fund account (cash, card, ...). Accounts the user adds have one of the built-in accounts as
 * parent: "3" is the credit card type, "10" lent and "11" owed are loans.
 */
@DatabaseTable(tableName = "bk_fund_info")
public class FundAccount extends SyncRecord {

    @DatabaseField(id = true, columnName = "cfundid")
    private String fundId;
    @DatabaseField(columnName = "cacctname")
    private String accountName;
    @DatabaseField(columnName = "cicoin")
    private String icon;
    @DatabaseField(columnName = "ccoloricon")
    private String colorIcon;
    @DatabaseField(columnName = "cparent", foreign = true, foreignAutoRefresh = true)
    private FundAccount parent;
    /** 0 while the account is hidden. */
    @DatabaseField(columnName = "idisplay")
    private int display = 1;

    FundAccount() {
    }

    public static boolean isCreditTypeAccount(String parentFundId) {
        return "3".equals(parentFundId);
    }

    public String getFundId() {
        return fundId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getIcon() {
        return icon;
    }

    public String getColorIcon() {
        return colorIcon;
    }

    public FundAccount getParent() {
        return parent;
    }
}
