/*
 * Keeps the local share-book tables in step with what the user sees. Reads go straight to the
 * database. Creating and joining call the server first and, only on a successful response, write
 * the returned book and the user's membership through keep(). query() is the shared read, and
 * package code that already holds a DBHelper can call it too. Each public method returns a Single
 * that does its work only when subscribed.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.ShareBooks;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.JoinBookResult;
import com.lormevio.accounting.net.data.ShareBookData;
import com.lormevio.accounting.utils.DateFormats;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/** Books shared between users, and their members; new and joined ones come from the server. */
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

    /**
     * A book is listed when its operatortype is not 2 and the user appears in its member table
     * with istate other than 0. SelectArg binds the user id instead of splicing it into the raw
     * SQL.
     */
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
                // Members with istate 0 are left out, the same test query() uses.
                return (int) DBHelper.getInstance(context).getShareBooksDao().queryRawValue(
                        "select count(*) from bk_share_books_member where cbooksid = ? and istate != 0", booksId);
            }
        });
    }

    /** Asks the server for a new share book of the user; the book it answers is kept, with the user as member. */
    public Single<ApiResponse<ShareBookData>> addShareBook(final Context context, final String userId, String name, String color, int parentType) {
        // parentType goes to the server as text, and the write date is the current time in the
        // write-date format. If keep() throws, the map fails and the Single ends in error even
        // though the server made the book.
        return JZApp.getApiService().addShareBook(userId, name, color, String.valueOf(parentType),
                DateFormats.writeDateFormat().format(new Date()), "0")
                .map(new Function<ApiResponse<ShareBookData>, ApiResponse<ShareBookData>>() {
                    @Override
                    public ApiResponse<ShareBookData> apply(ApiResponse<ShareBookData> response) throws Exception {
                        if (response.isSuccess()) {
                            keep(DBHelper.getInstance(context), userId, response.getResult());
                        }
                        return response;
                    }
                });
    }

    /** Joins the share book of the secret key on the server; the book joined is kept, with the user as member. */
    public Single<ApiResponse<JoinBookResult>> joinShareBook(final Context context, final String userId, String secretKey) {
        // On success the book is read from getResult().getShareBook(); a failed response is passed
        // on unchanged and nothing is written locally.
        return JZApp.getApiService().joinBook(userId, secretKey)
                .map(new Function<ApiResponse<JoinBookResult>, ApiResponse<JoinBookResult>>() {
                    @Override
                    public ApiResponse<JoinBookResult> apply(ApiResponse<JoinBookResult> response) throws Exception {
                        if (response.isSuccess()) {
                            keep(DBHelper.getInstance(context), userId, response.getResult().getShareBook());
                        }
                        return response;
                    }
                });
    }

    private static void keep(DBHelper helper, String userId, ShareBookData book) throws SQLException {
        // createOrUpdate updates a book already stored instead of inserting it again, so keeping
        // the same book twice does not fail on the book row.
        helper.getShareBooksDao().createOrUpdate(new ShareBooks(book.getCreatorId(), book.getBooksId(), book.getBooksName(),
                book.getBooksColor(), book.getParentType()));
        // The member row gets istate 1, which both query() and getShareMemberCount() count as a
        // present member.
        helper.getShareBooksDao().executeRaw("insert or replace into bk_share_books_member (cbooksid, cmemberid, istate)"
                + " values (?, ?, 1)", book.getBooksId(), userId);
    }
}
