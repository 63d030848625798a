package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.utils.DateFormats;

import java.util.Date;

/**
 * A spending limit of a book over a period (itype 0 week, 1 month, 2 year), for all spending
 * ("all") or for bill types given as ids separated by commas.
 */
@DatabaseTable(tableName = "bk_user_budget")
public class Budget extends SyncRecord {

    @DatabaseField(id = true, columnName = "ibid")
    private String budgetId;
    @DatabaseField(columnName = "cbooksid")
    private String booksId;
    @DatabaseField(columnName = "cbilltype")
    private String billType;
    @DatabaseField(columnName = "itype")
    private int type;
    @DatabaseField(columnName = "imoney")
    private double budgetMoney;
    @DatabaseField(columnName = "iremindmoney")
    private double remindMoney;
    @DatabaseField(columnName = "ihasremind")
    private int hasRemind;
    @DatabaseField(columnName = "csdate", dataType = DataType.DATE_STRING, format = DateFormats.DAY_PATTERN)
    private Date startDate;
    @DatabaseField(columnName = "cedate", dataType = DataType.DATE_STRING, format = DateFormats.DAY_PATTERN)
    private Date endDate;

    Budget() {
    }

    /** A budget of the book for all its spending, over the period (itype 0 week, 1 month, 2 year) from start to end. */
    public Budget(String userId, String budgetId, String booksId, int type, double budgetMoney, double remindMoney, Date startDate, Date endDate) {
        this.userId = userId;
        this.budgetId = budgetId;
        this.booksId = booksId;
        this.billType = "all";
        this.type = type;
        this.budgetMoney = budgetMoney;
        this.remindMoney = remindMoney;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getBudgetId() {
        return budgetId;
    }

    public String getBillType() {
        return billType;
    }

    public int getType() {
        return type;
    }

    public double getBudgetMoney() {
        return budgetMoney;
    }

    public double getRemindMoney() {
        return remindMoney;
    }

    public int getHasRemind() {
        return hasRemind;
    }

    public void setHasRemind(int hasRemind) {
        this.hasRemind = hasRemind;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
