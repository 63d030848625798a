/*
 * Holds one charge, unchangeable after construction, as the account list reads it.
 * ChargeListItem.fromCharges groups these by date, adding money to the day's income when type is 0
 * and to spending for any other type.
 */
package com.lormevio.accounting.data;

import java.util.Date;

/** A charge as the account list shows it, with its bill type (type 0 income, 1 spending). */
public class ChargeItemData {

    private final String id;
    /**
     * Compared with equals when grouping. A charge joins the previous day row only if its date is
     * exactly equal to that row's date, so any difference starts a new row.
     */
    private final Date date;
    private final double money;
    private final int type;
    private final String billName;
    private final String icon;
    private final String color;
    private final String memo;

    public ChargeItemData(String id, Date date, double money, int type, String billName, String icon, String color, String memo) {
        this.id = id;
        this.date = date;
        this.money = money;
        this.type = type;
        this.billName = billName;
        this.icon = icon;
        this.color = color;
        this.memo = memo;
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public double getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public String getBillName() {
        return billName;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getMemo() {
        return memo;
    }
}
