package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Money put into a wish (itype 0) or taken out of it (any other type). */
@DatabaseTable(tableName = "bk_wish_charge")
public class WishCharge extends SyncRecord {

    @DatabaseField(id = true, columnName = "cwishchargeid")
    private String wishChargeId;
    @DatabaseField(columnName = "wishid")
    private String wishId;
    @DatabaseField(columnName = "imoney")
    private double money;
    @DatabaseField(columnName = "itype")
    private int type;

    WishCharge() {
    }

    public int getType() {
        return type;
    }

    public double getMoney() {
        return money;
    }
}
