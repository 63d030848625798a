package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The card details of a credit type fund account, with its repayment reminder. */
@DatabaseTable(tableName = "bk_user_credit")
public class CreditExtra extends SyncRecord {

    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;
    @DatabaseField(columnName = "cfundid")
    private String fundId;
    @DatabaseField(columnName = "cremindid")
    private String remindId;

    CreditExtra() {
    }
}
