/*
 * Maps a charge row keyed by its charge id and lets a charge be passed between Android components
 * as a Parcelable. writeToParcel and CREATOR must read and write the same fields in the same
 * order. Only the id, user, money, bill id, book id, bill date and memo travel; the fund account,
 * card id, bill type and the other sync columns are left empty in the copy.
 */
package com.lormevio.accounting.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.utils.DateFormats;

import java.util.Date;

/**
 * One record of income or spending. Its bill type (bk_user_bill_type, itype 0 income, 1
 * spending) tells which; bill ids shorter than 4 characters are the app's special types.
 */
@DatabaseTable(tableName = "bk_user_charge")
public class UserCharge extends SyncRecord implements Parcelable {

    @DatabaseField(id = true, columnName = "ichargeid")
    private String chargeId;
    @DatabaseField(columnName = "imoney")
    private double money;
    @DatabaseField(columnName = "ibillid")
    private String billId;
    /**
     * With foreignAutoRefresh, OrmLite loads the whole FundAccount by the id stored in ifunsid
     * each time a charge is read.
     */
    @DatabaseField(columnName = "ifunsid", foreign = true, foreignAutoRefresh = true)
    private FundAccount fundAccount;
    @DatabaseField(columnName = "cbooksid")
    private String booksId;
    @DatabaseField(columnName = "cbilldate", dataType = DataType.DATE_STRING, format = DateFormats.DAY_PATTERN)
    private Date billDate;
    @DatabaseField(columnName = "cmemo")
    private String memo;
    /** The credit card account a repayment charge belongs to. */
    @DatabaseField(columnName = "ccardid")
    private String cardId;

    /**
     * Not a column; callers look up the bill type by billId and attach it with setUserBillType.
     */
    private UserBillType userBillType;

    UserCharge() {
    }

    /** A new charge of the user in the book. */
    public UserCharge(String userId, String chargeId, String booksId) {
        this.userId = userId;
        this.chargeId = chargeId;
        this.booksId = booksId;
    }

    public String getChargeId() {
        return chargeId;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public FundAccount getFundAccount() {
        return fundAccount;
    }

    public String getBooksId() {
        return booksId;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public UserBillType getUserBillType() {
        return userBillType;
    }

    public void setUserBillType(UserBillType userBillType) {
        this.userBillType = userBillType;
    }

    public boolean isSpecialTypeCharge() {
        // A null bill id is never special. For example, "abc" (3 characters) counts as special,
        // while "abcd" does not.
        return billId != null && billId.length() < 4;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chargeId);
        dest.writeString(userId);
        dest.writeDouble(money);
        dest.writeString(billId);
        dest.writeString(booksId);
        // A null bill date is written as -1, and createFromParcel turns -1 back into null.
        dest.writeLong(billDate == null ? -1 : billDate.getTime());
        dest.writeString(memo);
    }

    public static final Creator<UserCharge> CREATOR = new Creator<UserCharge>() {
        @Override
        public UserCharge createFromParcel(Parcel in) {
            // The anonymous creator is nested inside UserCharge, so it can call the
            // package-private constructor and set the private fields directly.
            UserCharge charge = new UserCharge();
            charge.chargeId = in.readString();
            charge.userId = in.readString();
            charge.money = in.readDouble();
            charge.billId = in.readString();
            charge.booksId = in.readString();
            // Reads the bill date as the long that writeToParcel wrote in the sixth position.
            long date = in.readLong();
            charge.billDate = date == -1 ? null : new Date(date);
            charge.memo = in.readString();
            return charge;
        }

        @Override
        public UserCharge[] newArray(int size) {
            return new UserCharge[size];
        }
    };
}
