/*
 * Wraps one recycle bin row, which is fixed at construction, and carries what a list row shows
 * about it. Each detail is filled through its own setter by whoever loads the bin, and any field
 * left unset keeps null, false or zero. The held record may be a charge, fund account, book type
 * or wish, and the counts tell how many related rows of each kind go with it.
 */
package com.lormevio.accounting.data;

import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.RecycleBin;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.db.Wish;

/** A recycle bin entry with what it holds: the deleted row and the rows that come back with it. */
public class RecycleBinItem {

    /**
     * The only field the constructor sets and the only final one. Every other field starts unset.
     */
    private final RecycleBin recycleBin;
    private UserCharge charge;
    private String booksName;
    private boolean shareBooks;
    private String memberNames;
    /**
     * fundAccount, booksType, wish and charge are set independently, and nothing here stops more
     * than one of them from being filled.
     */
    private FundAccount fundAccount;
    private BooksType booksType;
    private Wish wish;
    /**
     * Each count stays 0 unless its setter runs, so a 0 cannot tell "none" from "not loaded".
     */
    private long remindCount;
    private long loanCount;
    private long chargeCount;
    private long autoConfigCount;
    private long transferCycleCount;
    private long budgetCount;
    /**
     * Kept apart from the Wish object, and 0.0 until setWishMoney is called.
     */
    private double wishMoney;
    /**
     * The date arrives already as text ready to show, and nothing here formats or parses it.
     */
    private String addDateText;

    public RecycleBinItem(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
    }

    public RecycleBin getRecycleBin() {
        return recycleBin;
    }

    public UserCharge getCharge() {
        return charge;
    }

    public void setCharge(UserCharge charge) {
        this.charge = charge;
    }

    public String getBooksName() {
        return booksName;
    }

    public void setBooksName(String booksName) {
        this.booksName = booksName;
    }

    public boolean isShareBooks() {
        return shareBooks;
    }

    public void setShareBooks(boolean shareBooks) {
        this.shareBooks = shareBooks;
    }

    public String getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String memberNames) {
        this.memberNames = memberNames;
    }

    public FundAccount getFundAccount() {
        return fundAccount;
    }

    public void setFundAccount(FundAccount fundAccount) {
        this.fundAccount = fundAccount;
    }

    public BooksType getBooksType() {
        return booksType;
    }

    public void setBooksType(BooksType booksType) {
        this.booksType = booksType;
    }

    public Wish getWish() {
        return wish;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    public long getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(long remindCount) {
        this.remindCount = remindCount;
    }

    public long getLoanCount() {
        return loanCount;
    }

    public void setLoanCount(long loanCount) {
        this.loanCount = loanCount;
    }

    public long getChargeCount() {
        return chargeCount;
    }

    public void setChargeCount(long chargeCount) {
        this.chargeCount = chargeCount;
    }

    public long getAutoConfigCount() {
        return autoConfigCount;
    }

    public void setAutoConfigCount(long autoConfigCount) {
        this.autoConfigCount = autoConfigCount;
    }

    public void setTransferCycleCount(long transferCycleCount) {
        this.transferCycleCount = transferCycleCount;
    }

    public long getBudgetCount() {
        return budgetCount;
    }

    public void setBudgetCount(long budgetCount) {
        this.budgetCount = budgetCount;
    }

    public double getWishMoney() {
        return wishMoney;
    }

    public void setWishMoney(double wishMoney) {
        this.wishMoney = wishMoney;
    }

    public String getAddDateText() {
        return addDateText;
    }

    public void setAddDateText(String addDateText) {
        this.addDateText = addDateText;
    }
}
