/*
 * Saves a user's settings row lazily inside a Single.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.UserExtra;

import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The user's settings, such as the book the user is in. */
public class UserExtraService {

    /**
     * createOrUpdate inserts the row or updates an existing one with the same id; the result is
     * the number of rows changed, read when subscribed.
     */
    public Single<Integer> updateUserExtra(final Context context, final UserExtra extra) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DBHelper.getInstance(context).getUserExtraDao().createOrUpdate(extra).getNumLinesChanged();
            }
        });
    }
}
