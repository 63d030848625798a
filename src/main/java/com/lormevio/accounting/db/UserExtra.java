/*
 * Holds one user's settings row: the current book's id, whether that book is a share book, and the
 * lock settings. setAccountBook keeps the in-memory book and its two stored columns in step, while
 * the lock checks read only the stored columns.
 */
package com.lormevio.accounting.db;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Per-user settings: the book the user is in and the lock passwords. */
@DatabaseTable(tableName = "bk_user_extra")
public class UserExtra {

    @DatabaseField(id = true, columnName = "cuserid")
    private String userId;
    @DatabaseField(columnName = "ccurbooksid")
    private String curBooksId;
    /** 1 when the current book is a share book. */
    @DatabaseField(columnName = "isharebook")
    private int shareBook;
    @DatabaseField(columnName = "cgesturepwd")
    private String gesturePwd;
    /** 1 when unlocking by fingerprint is on. */
    @DatabaseField(columnName = "ifingerpwd")
    private int fingerPwd;

    /**
     * Not a table column. Only setAccountBook sets it, so a row read from the table leaves it
     * null, and getAccountBook and getCurShareBooks return null until a caller sets a book.
     */
    private AccountBook accountBook;

    /**
     * No-argument constructor through which ORMLite builds rows read from the table.
     */
    UserExtra() {
    }

    public UserExtra(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public AccountBook getAccountBook() {
        return accountBook;
    }

    public void setAccountBook(AccountBook accountBook) {
        this.accountBook = accountBook;
        // The book must not be null, since its id is read here. The id and the share flag both
        // come from the same object, so the stored columns always describe the book held in
        // memory.
        this.curBooksId = accountBook.getBooksId();
        this.shareBook = accountBook instanceof ShareBooks ? 1 : 0;
    }

    public String getCurBooksType() {
        return curBooksId;
    }

    public boolean isShareBook() {
        return shareBook == 1;
    }

    public ShareBooks getCurShareBooks() {
        return accountBook instanceof ShareBooks ? (ShareBooks) accountBook : null;
    }

    public boolean hasGesturePwd() {
        return !TextUtils.isEmpty(gesturePwd);
    }

    public void setGesturePwd(String gesturePwd) {
        this.gesturePwd = gesturePwd;
    }

    /** Whether the password is the user's lock password. */
    public boolean matchesGesturePwd(String password) {
        // False whenever no password is stored, so an empty stored password never matches
        // anything, not even an empty input.
        return hasGesturePwd() && gesturePwd.equals(password);
    }

    public boolean hasFingerPwd(Context context) {
        // Needs both the stored flag and the device's fingerprint hardware. With flag 1 on a
        // device without a sensor, the result is false.
        return fingerPwd == 1 && FingerprintManagerCompat.from(context).isHardwareDetected();
    }
}
