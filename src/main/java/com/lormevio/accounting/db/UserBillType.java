/*
 * Maps a charge category row keyed by its bill id. OrmLite fills rows through the package-private
 * constructor, while the full constructor builds a new category and stamps its write time with the
 * current time.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/** A category of charges; itype 0 is income, 1 spending. */
@DatabaseTable(tableName = "bk_user_bill_type")
public class UserBillType extends SyncRecord {

    @DatabaseField(id = true, columnName = "cbillid")
    private String billId;
    @DatabaseField(columnName = "cname")
    private String name;
    @DatabaseField(columnName = "ccoin")
    private String icon;
    /** "#rrggbb". */
    @DatabaseField(columnName = "ccolor")
    private String color;
    @DatabaseField(columnName = "itype")
    private int type;
    /** The parent category's cbillid; none for a parent category. */
    @DatabaseField(columnName = "cparentid")
    private String parentId;

    UserBillType() {
    }

    /**
     * operationType and version keep their default 0, which SyncRecord reads as an added row.
     */
    public UserBillType(String userId, String billId, String name, String icon, String color, int type, String parentId) {
        this.userId = userId;
        this.billId = billId;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.type = type;
        this.parentId = parentId;
        // Only this constructor sets the write time; rows OrmLite loads take theirs from
        // cwritedate.
        this.updateTime = new Date();
    }

    public String getBillId() {
        return billId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public int getType() {
        return type;
    }
}
