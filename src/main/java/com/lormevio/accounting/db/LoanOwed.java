package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Money lent or owed, between a loan account and the fund it moved through. */
@DatabaseTable(tableName = "bk_loan")
public class LoanOwed extends SyncRecord {

    @DatabaseField(id = true, columnName = "loanid")
    private String loanId;
    @DatabaseField(columnName = "cetarget")
    private String target;
    @DatabaseField(columnName = "ctargetfundid")
    private String targetFundId;
    @DatabaseField(columnName = "cthefundid")
    private String theFundId;
    @DatabaseField(columnName = "cremindid")
    private String remindId;

    LoanOwed() {
    }
}
