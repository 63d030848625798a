package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.utils.DateFormats;

import java.util.Date;

/** A reminder (itype 2 credit card, 3 receivable, 4 owed, others plain); istate 1 while it is on. */
@DatabaseTable(tableName = "bk_user_remind")
public class Remind extends SyncRecord {

    @DatabaseField(id = true, columnName = "cremindid")
    private String remindId;
    @DatabaseField(columnName = "cname")
    private String name;
    @DatabaseField(columnName = "cmemo")
    private String memo;
    @DatabaseField(columnName = "itype")
    private int type;
    @DatabaseField(columnName = "istate")
    private int state;
    /** When it first reminds; it reminds again each day at that time. */
    @DatabaseField(columnName = "cstartdate", dataType = DataType.DATE_STRING, format = DateFormats.WRITE_DATE_PATTERN)
    private Date startDate;

    Remind() {
    }

    public String getRemindId() {
        return remindId;
    }

    public String getName() {
        return name;
    }

    public String getMemo() {
        return memo;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public Date getStartDate() {
        return startDate;
    }
}
