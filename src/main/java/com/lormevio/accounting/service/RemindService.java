/*
 * Reads and changes reminder rows lazily inside Singles, using the shared UserDataService to stamp
 * each status change with the user's next data version.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.lormevio.accounting.db.DBHelper;
import com.lormevio.accounting.db.Remind;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The user's reminders. */
public class RemindService {

    private final UserDataService userDataService;

    RemindService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

    /** The user's reminders, deleted ones left out. */
    public Single<List<Remind>> getReminds(final Context context, final String userId) {
        return Single.fromCallable(new Callable<List<Remind>>() {
            @Override
            public List<Remind> call() throws Exception {
                // and(2) combines the user match and the operatortype test into one AND clause.
                return DBHelper.getInstance(context).getRemindDao().queryBuilder().where().eq("cuserid", userId)
                        .ne("operatortype", 2).and(2).query();
            }
        });
    }

    /** Turns a reminder on or off; the number of rows written (0 when there is no such reminder). */
    public Single<Integer> updateRemindStatus(final Context context, final String userId, final String remindId, final boolean on) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                UpdateBuilder<Remind, String> update = helper.getRemindDao().updateBuilder();
                // One statement sets istate to 1 or 0, operatortype to 1, iversion to one above
                // the user's current maximum, and cwritedate to now. The helper overload of
                // getMaxVersion lets its SQLException reach the Single as an error instead of
                // being wrapped.
                update.updateColumnValue("istate", on ? 1 : 0)
                        .updateColumnValue("operatortype", 1)
                        .updateColumnValue("iversion", userDataService.getMaxVersion(helper, userId) + 1)
                        .updateColumnValue("cwritedate", new Date());
                // Matching both ids means a reminder with this id that belongs to another user is
                // never changed; with no match, update() returns 0.
                update.where().eq("cremindid", remindId).eq("cuserid", userId).and(2);
                return update.update();
            }
        });
    }
}
