/*
 * Reads and writes budget rows through the shared database helper, each call wrapped in a Single
 * so the work runs only when subscribed. The two writes stamp the budget with the user's next data
 * version, taken from the shared UserDataService, and with the current time before saving it.
 */
package com.lormevio.accounting.service;

import android.content.Context;

import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.DBHelper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** The user's budgets. */
public class BudgetService {

    private final UserDataService userDataService;

    BudgetService(UserDataService userDataService) {
        this.userDataService = userDataService;
    }

    /** The budgets of a book whose period holds the date. */
    public Single<List<Budget>> queryBudgets(final Context context, final String userId, final String booksId, final Date date) {
        // and(5) joins the five clauses before it: user and book match, operatortype is not 2, and
        // csdate <= date <= cedate. A budget running from 1 to 31 March is found for 15 March and
        // also for either end day.
        return Single.fromCallable(new Callable<List<Budget>>() {
            @Override
            public List<Budget> call() throws Exception {
                return DBHelper.getInstance(context).getBudgetDao().queryBuilder().where().eq("cuserid", userId)
                        .eq("cbooksid", booksId).ne("operatortype", 2).le("csdate", date).ge("cedate", date).and(5).query();
            }
        });
    }

    /** Saves a changed budget; the number of rows written. */
    public Single<Integer> updateBudget(final Context context, final Budget budget) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                budget.setOperationType(1);
                // The version is one above the highest iversion in any of the user's synced
                // tables, read at subscription time; with a maximum of 41 the budget gets 42.
                budget.setVersion(userDataService.getMaxVersion(helper, budget.getUserId()) + 1);
                budget.setUpdateTime(new Date());
                return helper.getBudgetDao().update(budget);
            }
        });
    }

    /** Writes a new budget. */
    public Single<Integer> addBudget(final Context context, final Budget budget) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DBHelper helper = DBHelper.getInstance(context);
                budget.setVersion(userDataService.getMaxVersion(helper, budget.getUserId()) + 1);
                budget.setUpdateTime(new Date());
                return helper.getBudgetDao().create(budget);
            }
        });
    }
}
