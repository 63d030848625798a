package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.SyncRecord;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserExtra;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The data a user starts with, and the version of the user's data. */
public class UserDataService implements VersionProvider {

    static final String DEFAULT_BOOK_NAME = "日常账本";
    /** The colour of the default book, and of the books the user adds. */
    public static final String DEFAULT_BOOK_COLOR = "#fc7a60";
    /** The categories a user starts with (itype, code, name, parent's code): a spending and an income group with theirs. */
    private static final String[][] DEFAULT_BILL_TYPES = {
            {"1", "1000", "日常支出", null}, {"1", "1001", "餐饮", "1000"}, {"1", "1002", "交通", "1000"}, {"1", "1003", "购物", "1000"},
            {"0", "2000", "日常收入", null}, {"0", "2001", "工资", "2000"}, {"0", "2002", "奖金", "2000"}};

    /**
     * Gives the user the default book (whose id is the user id), settings and categories (ids
     * "userId_code") if missing; true when something was made.
     */
    public Single<Boolean> initUserData(final Context context, final String userId) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return init(DBHelper.getInstance(context), userId);
            }
        });
    }

    boolean init(DBHelper helper, String userId) throws SQLException {
        boolean made = false;
        Dao<BooksType, String> books = helper.getBooksTypeDao();
        if (books.queryForId(userId) == null) {
            BooksType book = new BooksType(userId, userId, DEFAULT_BOOK_NAME, DEFAULT_BOOK_COLOR, 0);
            book.setVersion(getMaxVersion(helper, userId) + 1);
            books.create(book);
            made = true;
        }
        if (helper.getUserExtraDao().queryForId(userId) == null) {
            UserExtra extra = new UserExtra(userId);
            extra.setAccountBook(books.queryForId(userId));
            helper.getUserExtraDao().create(extra);
            made = true;
        }
        Dao<UserBillType, String> billTypes = helper.getUserBillTypeDao();
        if (billTypes.queryBuilder().where().eq("cuserid", userId).countOf() == 0) {
            long version = getMaxVersion(helper, userId) + 1;
            for (String[] row : DEFAULT_BILL_TYPES) {
                int type = Integer.parseInt(row[0]);
                UserBillType billType = new UserBillType(userId, userId + "_" + row[1], row[2], type == 0 ? "ic_bill_in" : "ic_bill_out",
                        type == 0 ? "#4caf50" : DEFAULT_BOOK_COLOR, type, row[3] == null ? null : userId + "_" + row[3]);
                billType.setVersion(version);
                billTypes.create(billType);
            }
            made = true;
        }
        return made;
    }

    @Override
    public long getMaxVersion(Context context, String userId) {
        try {
            return getMaxVersion(DBHelper.getInstance(context), userId);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The highest iversion over all synced tables of the user. */
    long getMaxVersion(DBHelper helper, String userId) throws SQLException {
        long max = 0;
        for (Class<?> table : DBHelper.TABLES) {
            if (SyncRecord.class.isAssignableFrom(table)) {
                max = Math.max(max, helper.getUserChargeDao().queryRawValue("select ifnull(max(iversion), 0) from "
                        + table.getAnnotation(DatabaseTable.class).tableName() + " where cuserid = ?", userId));
            }
        }
        return max;
    }
}
