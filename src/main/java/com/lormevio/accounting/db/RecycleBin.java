package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.utils.DateFormats;

import java.util.Date;

/**
 * A deleted charge (type 0), fund account (1), book (2) or wish (3) that can be restored.
 * operatortype is 0 while it is in the bin, 1 once restored and 2 once removed for good.
 * The id follows from the deleted row, so the same deletion is one bin on every device.
 */
@DatabaseTable(tableName = "bk_recycle_bin")
public class RecycleBin extends SyncRecord {

    @DatabaseField(id = true, columnName = "rid")
    private String rid;
    @DatabaseField(columnName = "cid")
    private String cid;
    @DatabaseField(columnName = "itype")
    private int type;
    @DatabaseField(columnName = "clientadddate", dataType = DataType.DATE_STRING, format = DateFormats.WRITE_DATE_PATTERN)
    private Date addDate;

    RecycleBin() {
    }

    public RecycleBin(String userId, int type, String cid) {
        this.userId = userId;
        this.type = type;
        this.cid = cid;
        this.rid = cid + "_" + type;
    }

    public String getRid() {
        return rid;
    }

    public String getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    @Override
    public String toString() {
        return "RecycleBin{rid=" + rid + ", type=" + type + ", cid=" + cid + ", operationType=" + operationType + "}";
    }

    /** The same rows as the sync sends and receives them. */
    @DatabaseTable(tableName = "bk_recycle_bin")
    public static class Raw {
        @DatabaseField(id = true, columnName = "rid")
        public String rid;
        @DatabaseField(columnName = "cuserid")
        public String userId;
        @DatabaseField(columnName = "cid")
        public String cid;
        @DatabaseField(columnName = "itype")
        public int type;
        @DatabaseField(columnName = "operatortype")
        public int operationType;
        @DatabaseField(columnName = "iversion")
        public long version;
        @DatabaseField(columnName = "cwritedate", dataType = DataType.DATE_STRING, format = DateFormats.WRITE_DATE_PATTERN)
        public Date updateTime;
        @DatabaseField(columnName = "clientadddate", dataType = DataType.DATE_STRING, format = DateFormats.WRITE_DATE_PATTERN)
        public Date addDate;
    }
}
