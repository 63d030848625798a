/*
 * Maps the privilege switches of one user, keyed by user id. It does not extend SyncRecord, so its
 * rows have no owner, operation, version or write time columns.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A VIP user's switches; each is 0 (off) or 1 (on). */
@DatabaseTable(tableName = "bk_privilege_config")
public class PrivilegeConfig {

    /**
     * The user id is the primary key, so each user has at most one row.
     */
    @DatabaseField(id = true, columnName = "cuserid")
    private String userId;
    @DatabaseField(columnName = "iskiplaunchpage")
    private int skipLaunchPage;
    @DatabaseField(columnName = "ihideadvertising")
    private int hideAdvertising;
    @DatabaseField(columnName = "itopicstick")
    private int topicStick;
    @DatabaseField(columnName = "ishowmic")
    private int showMic;
    @DatabaseField(columnName = "iformtype")
    private int formType;

    /**
     * Used by OrmLite, which fills the fields from the row.
     */
    PrivilegeConfig() {
    }

    /**
     * A new row has only its user id set; every switch keeps the int default 0, off, until a
     * setter changes it.
     */
    public PrivilegeConfig(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public int getSkipLaunchPage() {
        return skipLaunchPage;
    }

    public void setSkipLaunchPage(int skipLaunchPage) {
        this.skipLaunchPage = skipLaunchPage;
    }

    public int getHideAdvertising() {
        return hideAdvertising;
    }

    public void setHideAdvertising(int hideAdvertising) {
        this.hideAdvertising = hideAdvertising;
    }

    public int getTopicStick() {
        return topicStick;
    }

    public void setTopicStick(int topicStick) {
        this.topicStick = topicStick;
    }

    public int getShowMic() {
        return showMic;
    }

    public void setShowMic(int showMic) {
        this.showMic = showMic;
    }

    public int getFormType() {
        return formType;
    }

    public void setFormType(int formType) {
        this.formType = formType;
    }
}
