/*
 * Reads and changes the user's books through the shared DBHelper; each method wraps its work in a
 * Single that runs only when subscribed. Writes stamp rows with a version one above the user's
 * highest, from UserDataService, and a write date. Deletion marks operatortype 2 instead of
 * removing rows, and the personal-book reads here skip such rows. Only deletion takes the helper's
 * write lock and a transaction, so its count check, three table updates and recycle-bin save
 * happen as one unit.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.ShareBooks;
import com.lormevio.accounting.recyclebin.RecycleBinManager;
import com.lormevio.accounting.utils.DateFormats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The user's books. */
public class BooksTypeService {

    /**
     * Supplies the user's highest version; every write here adds one to it so changed rows carry a
     * newer version.
     */
    private final UserDataService userDataService;

    /**
     * Package-private, so the service is built inside this package, which passes in the version
     * source.
     */
    BooksTypeService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

    /** The personal books (the default one first), then the share books the user belongs to. */
    public Single<List<BooksItem>> getBooksItems(final Context context, final String userId) {
        return Single.fromCallable(new Callable<List<BooksItem>>() {
            @Override
            public List<BooksItem> call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                List<BooksItem> items = new ArrayList<>();
                for (BooksType book : helper.getBooksTypeDao().queryBuilder().where().eq("cuserid", userId)
                        .ne("operatortype", 2).and(2).query()) {
                    // The book whose id equals the user id goes to index 0; others append at
                    // items.size(). Books A, U (id = userId), B come out as U, A, B.
                    items.add(userId.equals(book.getBooksId()) ? 0 : items.size(), new BooksItem(book, false));
                }
                // Share books follow all personal ones and are flagged true.
                for (ShareBooks book : ShareBooksService.query(helper, userId)) {
                    items.add(new BooksItem(book, true));
                }
                return items;
            }
        });
    }

    /**
     * Deletes a personal book with its charges and periodic charges, and puts it in the recycle
     * bin; 0 when it is the user's last book, which is kept.
     */
    public Single<Integer> deleteBooksType(final Context context, final String userId, final BooksType book) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final DBHelper helper = DBHelper.getInstance(context);
                // Held around the whole transaction, so other writers taking this lock cannot
                // change the book count between the check and the updates.
                helper.getWriteLock().lock();
                try {
                    return TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            Dao<BooksType, String> dao = helper.getBooksTypeDao();
                            // With one live book or none, it returns 0 and changes nothing, so the
                            // last book is kept.
                            if (dao.queryBuilder().where().eq("cuserid", userId).ne("operatortype", 2).and(2).countOf() <= 1) {
                                return 0;
                            }
                            // One version for all three tables, so the book, its charges and its
                            // periodic charges share it.
                            String version = String.valueOf(userDataService.getMaxVersion(helper, userId) + 1);
                            String now = DateFormats.writeDateFormat().format(new Date());
                            // Rows already at operatortype 2 are skipped and keep their old
                            // version and date.
                            for (String table : new String[]{"bk_books_type", "bk_user_charge", "bk_charge_period_config"}) {
                                dao.updateRaw("update " + table + " set operatortype = 2, iversion = ?, cwritedate = ?"
                                                + " where cbooksid = ? and cuserid = ? and operatortype != 2",
                                        version, now, book.getBooksId(), userId);
                            }
                            // Reloaded after the update, so the recycle bin gets the row in its
                            // deleted state; inside the transaction, a failure here rolls back the
                            // updates too.
                            RecycleBinManager.saveRecycleBin(helper, dao.queryForId(book.getBooksId()));
                            return 1;
                        }
                    });
                } finally {
                    // In finally, so an exception from the transaction does not leave the lock
                    // held.
                    helper.getWriteLock().unlock();
                }
            }
        });
    }

    /** Writes a new personal book of the user. */
    public Single<BooksType> addBooksType(final Context context, final String userId, final String name, final String color, final int parentType) {
        return Single.fromCallable(new Callable<BooksType>() {
            @Override
            public BooksType call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                // The id is a fresh random UUID, so a new book is appended by getBooksItems rather
                // than put first.
                BooksType book = new BooksType(userId, UUID.randomUUID().toString(), name, color, parentType);
                book.setVersion(userDataService.getMaxVersion(helper, userId) + 1);
                // Inserted without the write lock or a transaction, unlike deletion.
                helper.getBooksTypeDao().create(book);
                return book;
            }
        });
    }

    /** Gives a personal or share book a new name; the number of books renamed. */
    public Single<Integer> renameBook(final Context context, final String userId, final String booksId, final boolean isShare, final String name) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                // isShare picks the table; rows match on cbooksid alone. The result is updateRaw's
                // row count, 0 when no book has that id.
                return helper.getBooksTypeDao().updateRaw("update " + (isShare ? "bk_share_books" : "bk_books_type")
                                + " set cbooksname = ?, iversion = ?, cwritedate = ? where cbooksid = ?", name,
                        String.valueOf(userDataService.getMaxVersion(helper, userId) + 1),
                        DateFormats.writeDateFormat().format(new Date()), booksId);
            }
        });
    }

    /** Moves the user's charges in a book to another book; the number of charges moved. */
    public Single<Integer> migrateBook(final Context context, final String userId, final String fromBooksId, final String toBooksId) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                // Sets operatortype 1 on each moved charge; charges already at 2 stay in the old
                // book. Five live charges moved returns 5.
                return helper.getUserChargeDao().updateRaw("update bk_user_charge set cbooksid = ?, operatortype = 1, iversion = ?,"
                                + " cwritedate = ? where cbooksid = ? and cuserid = ? and operatortype != 2", toBooksId,
                        String.valueOf(userDataService.getMaxVersion(helper, userId) + 1),
                        DateFormats.writeDateFormat().format(new Date()), fromBooksId, userId);
            }
        });
    }
}
