package com.lormevio.accounting.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.lormevio.accounting.utils.DateFormats;

import java.util.Date;

/**
 * The columns every synced table has: the owner, the operation (0 added, 1 changed, 2 deleted),
 * the version and the write time. RecycleBinManager restores rows through these columns.
 */
public abstract class SyncRecord {

    @DatabaseField(columnName = "cuserid")
    protected String userId;
    @DatabaseField(columnName = "operatortype")
    protected int operationType;
    @DatabaseField(columnName = "iversion")
    protected long version;
    @DatabaseField(columnName = "cwritedate", dataType = DataType.DATE_STRING, format = DateFormats.WRITE_DATE_PATTERN)
    protected Date updateTime;

    public String getUserId() {
        return userId;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
