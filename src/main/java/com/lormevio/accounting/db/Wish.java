/*
 * A saving goal row with its id, name and target amount, exposed through getters. ORMLite fills it
 * through the package-private no-argument constructor.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A saving goal; its deposits and withdrawals are {@link WishCharge}s. */
@DatabaseTable(tableName = "bk_wish")
public class Wish extends SyncRecord {

    @DatabaseField(id = true, columnName = "wishid")
    private String wishId;
    @DatabaseField(columnName = "cwishname")
    private String wishName;
    @DatabaseField(columnName = "iwishmoney")
    private double wishMoney;

    Wish() {
    }

    public String getWishId() {
        return wishId;
    }

    public String getWishName() {
        return wishName;
    }

    public double getWishMoney() {
        return wishMoney;
    }

    /**
     * There is no separate write-date column; this returns the inherited updateTime.
     */
    public Date getWriteDate() {
        return updateTime;
    }
}
