package com.lormevio.accounting.db;

import com.j256.ormlite.table.DatabaseTable;

/** A synced table that the recycle bin restores together with its owner; only its common columns are read. */
@DatabaseTable(tableName = "bk_ant_cash_now")
public class AntCashNow extends SyncRecord {
}
