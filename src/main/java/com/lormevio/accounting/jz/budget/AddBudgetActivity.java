/*
 * Reads an amount and saves it as a budget for the current user's book that runs from the first to
 * the last day of the current month. The save button calls save(), which checks the amount, builds
 * the Budget and inserts it through the budget service. On success it posts a ChargeEvent, calls
 * notifyDataChanged and closes the screen. On failure it logs the error and shows a toast, and the
 * screen stays open.
 */
package com.lormevio.accounting.jz.budget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.events.ChargeEvent;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import io.reactivex.functions.Consumer;

/** Adds a budget: the amount the user may spend in the current book this month, over all spending. */
public class AddBudgetActivity extends BaseActivity {

    /** budget: the one to change; null for a new one (the only kind written here). */
    public static Intent getStartIntent(Context context, Budget budget) {
        return new Intent(context, AddBudgetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_budget);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("添加预算");
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        double money;
        // Empty or non-numeric text becomes 0, so it is rejected by the same check as zero or
        // negative amounts.
        try {
            money = Double.parseDouble(((EditText) findViewById(R.id.et_money)).getText().toString());
        } catch (NumberFormatException e) {
            money = 0;
        }
        // Any amount at or below zero stops the save with a toast, so no budget is written.
        if (money <= 0) {
            showToast("请输入预算金额");
            return;
        }
        // Only DAY_OF_MONTH is changed, so both ends keep the current time of day. For example,
        // called on day 14 of a 30-day month, the start is day 1 and the end is day 30, each at
        // the same hour and minute.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        // getActualMaximum gives the real length of the current month (28 to 31), so the end
        // always falls on its last day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        User user = JZApp.requireUser();
        // A fresh random UUID string is made on each save, so pressing save twice inserts two
        // separate budgets.
        Budget budget = new Budget(user.getUserId(), UUID.randomUUID().toString(), user.getBooksType(), 1, money, 0, start, calendar.getTime());
        addDisposable(DataManager.getInstance().getBudgetService().addBudget(this, budget)
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer rows) {
                        // After finish(), BudgetActivity's onResume runs its query again, so the
                        // new budget shows up there without any extra step.
                        JZApp.getAppStatus().post(new ChargeEvent());
                        JZApp.notifyDataChanged();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.error("saving the budget failed", e);
                        showToast("保存失败");
                    }
                }));
    }
}
