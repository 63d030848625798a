package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Links a charge to a member it was spent for. */
@DatabaseTable(tableName = "bk_member_charge")
public class MemberCharge extends SyncRecord {

    @DatabaseField(columnName = "cmemberid")
    private String memberId;
    @DatabaseField(columnName = "ichargeid")
    private String chargeId;

    MemberCharge() {
    }
}
