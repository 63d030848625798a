/*
 * Maps a periodic transfer row by its cycle id, holding the ids of the account the money leaves
 * and the account it enters.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A periodic transfer from one fund account to another. */
@DatabaseTable(tableName = "bk_transfer_cycle")
public class TransferCycle extends SyncRecord {

    @DatabaseField(id = true, columnName = "icycleid")
    private String cycleId;
    @DatabaseField(columnName = "ctransferoutaccountid")
    private String outAccountId;
    @DatabaseField(columnName = "ctransferinaccountid")
    private String inAccountId;

    TransferCycle() {
    }
}
