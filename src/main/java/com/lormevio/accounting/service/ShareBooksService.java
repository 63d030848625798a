package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.ShareBooks;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** Books shared between users, and their members. */
public class ShareBooksService {

    /** The share books the user belongs to. */
    public Single<List<ShareBooks>> getShareBooks(final Context context, final String userId) {
        return Single.fromCallable(new Callable<List<ShareBooks>>() {
            @Override
            public List<ShareBooks> call() throws Exception {
                return query(DBHelper.getInstance(context), userId);
            }
        });
    }

    static List<ShareBooks> query(DBHelper helper, String userId) throws SQLException {
        Where<ShareBooks, String> where = helper.getShareBooksDao().queryBuilder().where();
        where.ne("operatortype", 2).and().raw("cbooksid in (select cbooksid from bk_share_books_member"
                + " where cmemberid = ? and istate != 0)", new SelectArg(SqlType.STRING, userId));
        return where.query();
    }

    /** How many users belong to the book. */
    public Single<Integer> getShareMemberCount(final Context context, final String booksId) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return (int) DBHelper.getInstance(context).getShareBooksDao().queryRawValue(
                        "select count(*) from bk_share_books_member where cbooksid = ? and istate != 0", booksId);
            }
        });
    }
}
