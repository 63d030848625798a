/*
 * Reads and writes users through the DAOs of `DBHelper`, with each call wrapped in
 * `Single.fromCallable`, so nothing happens until subscribed and the work runs on the subscriber's
 * thread. The current user's id lives in preferences under `KEY_CURRENT_USER`. `getLocalUser` and
 * `signIn` write that id and call `userDataService.init` before loading. `load` joins a user row
 * with its `UserExtra` row and resolves the extra's current account book, falling back to the book
 * keyed by the user id.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.net.data.LoginData;
import com.lormevio.accounting.utils.PreferenceUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The users of this device. */
public class UserService {

    /** The id of the user the app was last used by. */
    public static final String KEY_CURRENT_USER = "SP_CURRENT_USER_ID";

    /**
     * Set up for a user's data by `init` whenever `getLocalUser` or `signIn` settles on a user.
     */
    private final UserDataService userDataService;

    /**
     * Package-private, so only code in this package builds it.
     */
    UserService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

    /** The user the app was last used by; on first start a new local user with its default book. */
    public Single<User> getLocalUser(final Context context) {
        // Exceptions thrown in the callable reach the subscriber as an error of the `Single`.
        return Single.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                String userId = PreferenceUtils.getString(context, KEY_CURRENT_USER);
                // A stored id with no user row is handled like no id. A new random id gets a fresh
                // user row, and that id becomes the current one.
                if (userId.isEmpty() || helper.getUserDao().queryForId(userId) == null) {
                    userId = UUID.randomUUID().toString();
                    helper.getUserDao().create(new User(userId));
                    PreferenceUtils.putString(context, KEY_CURRENT_USER, userId);
                }
                // Runs for existing and new users alike, and before `load`, so the user's data is
                // set up before it is read.
                userDataService.init(helper, userId);
                return load(helper, userId);
            }
        });
    }

    /** The user with its settings and current book; fails when there is no such user. */
    public Single<User> getUser(final Context context, final String userId) {
        return Single.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                return load(DBHelper.getInstance(context), userId);
            }
        });
    }

    private static User load(DBHelper helper, String userId) throws SQLException {
        User user = helper.getUserDao().queryForId(userId);
        if (user == null) {
            // `getUser` and the other callers get this as the error of their `Single`.
            throw new NoSuchElementException("no user " + userId);
        }
        UserExtra extra = helper.getUserExtraDao().queryForId(userId);
        // A user without an extra row is returned with a null extra and no book.
        if (extra != null) {
            // `getCurBooksType` is looked up as an id in the share-books table or the books-type
            // table, chosen by `isShareBook`.
            AccountBook book = extra.isShareBook() ? helper.getShareBooksDao().queryForId(extra.getCurBooksType())
                    : helper.getBooksTypeDao().queryForId(extra.getCurBooksType());
            // A missing book, or one whose operation type is 2, is replaced by the books-type row
            // whose id is the user id itself.
            extra.setAccountBook(book != null && book.getOperationType() != 2 ? book : helper.getBooksTypeDao().queryForId(userId));
        }
        user.setUserExtra(extra);
        return user;
    }

    /** Saves the user's own fields; the number of rows written. */
    public Single<Long> updateUser(final Context context, final User user) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The DAO's int count is widened to long.
                return (long) DBHelper.getInstance(context).getUserDao().update(user);
            }
        });
    }

    /** The user who signed in, kept registered (with the account's number, name and VIP state) and current on this device. */
    public Single<User> signIn(final Context context, final LoginData login) {
        return Single.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                User user = helper.getUserDao().queryForId(login.getUserId());
                // The first sign-in of an account on this device creates its row under the
                // server's user id.
                if (user == null) {
                    user = new User(login.getUserId());
                    helper.getUserDao().create(user);
                }
                // `hasRegisteredUser` counts users whose `iregister` column is 1.
                user.setRegisterState(1);
                user.setVipState(login.getVipState());
                user.setMobileNo(login.getMobileNo());
                user.setNickName(login.getNickName());
                helper.getUserDao().update(user);
                userDataService.init(helper, user.getUserId());
                // Written after `init`, so the next `getLocalUser` returns this user.
                PreferenceUtils.putString(context, KEY_CURRENT_USER, user.getUserId());
                return load(helper, user.getUserId());
            }
        });
    }

    /** Whether any user of this device has signed in. */
    public Single<Boolean> hasRegisteredUser(final Context context) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DBHelper.getInstance(context).getUserDao().queryBuilder().where().eq("iregister", 1).countOf() > 0;
            }
        });
    }

    public Single<List<User>> getAllUsers(final Context context) {
        return Single.fromCallable(new Callable<List<User>>() {
            @Override
            public List<User> call() throws Exception {
                // Registered and local users alike.
                return DBHelper.getInstance(context).getUserDao().queryForAll();
            }
        });
    }
}
