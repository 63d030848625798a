package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A periodic charge that is written by itself into a book from a fund. */
@DatabaseTable(tableName = "bk_charge_period_config")
public class AutoConfig extends SyncRecord {

    @DatabaseField(id = true, columnName = "iconfig")
    private String configId;
    @DatabaseField(columnName = "ifunsid")
    private String fundId;
    @DatabaseField(columnName = "cbooksid")
    private String booksId;

    AutoConfig() {
    }
}
