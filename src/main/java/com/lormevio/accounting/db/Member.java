package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A person a charge can be spent for ("我" when none is named). */
@DatabaseTable(tableName = "bk_member")
public class Member extends SyncRecord {

    @DatabaseField(id = true, columnName = "cmemberid")
    private String memberId;
    @DatabaseField(columnName = "cname")
    private String name;

    Member() {
    }
}
