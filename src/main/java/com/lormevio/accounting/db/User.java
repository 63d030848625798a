/*
 * Maps a row of bk_user, keyed by user id, with profile text and integer flags that are read
 * through boolean helpers. It does not extend SyncRecord. userExtra is not a column: it stays null
 * until setUserExtra is called, so getBooksType depends on that call having happened first.
 */
package com.lormevio.accounting.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A user of this device: the local one made on first start, or one who signed in. */
@DatabaseTable(tableName = "bk_user")
public class User {

    @DatabaseField(id = true, columnName = "cuserid")
    private String userId;
    @DatabaseField(columnName = "cmobileno")
    private String mobileNo;
    @DatabaseField(columnName = "cnickname")
    private String nickName;
    @DatabaseField(columnName = "crealname")
    private String realName;
    @DatabaseField(columnName = "csignature")
    private String userSignature;
    /** Decimal index into R.array.medalLevel. */
    @DatabaseField(columnName = "cmedalgrade")
    private String medalGrade;
    /** An absolute URL, or a path on the server. */
    @DatabaseField(columnName = "cicon")
    private String icon;
    @DatabaseField(columnName = "cusersource")
    private String userSource;
    /** -1 never set, 0 off, 1 on. */
    @DatabaseField(columnName = "icategoryflag")
    private int categoryFlag = -1;
    /** 1 once the user signed in. */
    @DatabaseField(columnName = "iregister")
    private int registerState;
    /** 1 while the user is a VIP member. */
    @DatabaseField(columnName = "ivipstate")
    private int vipState;

    /**
     * Has no DatabaseField annotation, so OrmLite neither reads nor writes it; callers load the
     * extra row and attach it here.
     */
    private UserExtra userExtra;

    /**
     * Used by OrmLite, which fills the fields from the row.
     */
    User() {
    }

    /**
     * A new user has only its id set: categoryFlag starts at -1, and registerState and vipState
     * start at 0, so both boolean helpers return false.
     */
    public User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVipUser() {
        // Only exactly 1 counts; 0 or any other stored value gives false.
        return vipState == 1;
    }

    public boolean isUserRegistered() {
        return registerState == 1;
    }

    public void setRegisterState(int registerState) {
        this.registerState = registerState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public UserExtra getUserExtra() {
        return userExtra;
    }

    public void setUserExtra(UserExtra userExtra) {
        this.userExtra = userExtra;
    }

    /** The id of the book the user is in. */
    public String getBooksType() {
        // Throws NullPointerException if no UserExtra has been attached through setUserExtra.
        return userExtra.getCurBooksType();
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public String getMedalGrade() {
        return medalGrade;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserSource() {
        return userSource;
    }

    public int getCategoryFlag() {
        return categoryFlag;
    }

    public void setCategoryFlag(int categoryFlag) {
        this.categoryFlag = categoryFlag;
    }

    @Override
    public String toString() {
        // Leaves out the real name, signature, medal grade, icon and category flag.
        return "User{userId=" + userId + ", mobileNo=" + mobileNo + ", nickName=" + nickName
                + ", userSource=" + userSource + ", register=" + registerState + ", vip=" + vipState + "}";
    }
}
