/*
 * Lists the current user's budgets in the current book that apply to today, one line each with a
 * period label, the budget amount and the money left or overspent. onCreate sets up an empty
 * string adapter and a button that opens AddBudgetActivity. onResume runs the query every time the
 * screen comes back, so a budget added there appears on return. Each Budget is paired with the
 * total spent in its own date range and turned into a BudgetOutData, and the lines are rebuilt
 * from these.
 */
package com.lormevio.accounting.jz.budget;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.BudgetOutData;
import com.lormevio.accounting.db.Budget;
import com.lormevio.accounting.db.User;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.utils.AmountFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/** The budgets of the current book for today, each with what is left of it (or how far it is overspent). */
public class BudgetActivity extends BaseActivity {

    /**
     * Labels picked by a budget's type, for indexes 0 to 2; the lookup below clamps any other type
     * into this range.
     */
    private static final String[] PERIODS = {"周预算", "月预算", "年预算"};

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("预算");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.budget_list)).setAdapter(adapter);
        findViewById(R.id.btn_add_budget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddBudgetActivity.getStartIntent(BudgetActivity.this, null));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        final User user = JZApp.requireUser();
        // Inside flatMap, blockingGet waits for each budget's total in turn, so the list holds one
        // entry per budget in query order.
        addDisposable(DataManager.getInstance().getBudgetService().queryBudgets(this, user.getUserId(), user.getBooksType(), new Date())
                .flatMap(new Function<List<Budget>, Single<List<BudgetOutData>>>() {
                    @Override
                    public Single<List<BudgetOutData>> apply(List<Budget> budgets) {
                        List<BudgetOutData> spent = new ArrayList<>();
                        for (Budget budget : budgets) {
                            // Each total uses the budget's own start date, end date and bill type,
                            // not the calendar month.
                            spent.add(new BudgetOutData(budget, DataManager.getInstance().getChargeService().queryMonthTotal(BudgetActivity.this,
                                    user.getUserId(), user.getBooksType(), budget.getStartDate(), budget.getEndDate(), budget.getBillType()).blockingGet()));
                        }
                        return Single.just(spent);
                    }
                })
                .compose(JZApp.<List<BudgetOutData>>workerToMain())
                .subscribe(new Consumer<List<BudgetOutData>>() {
                    @Override
                    public void accept(List<BudgetOutData> budgets) {
                        // The list is cleared first, so repeated onResume calls do not add
                        // duplicate lines.
                        adapter.clear();
                        for (BudgetOutData data : budgets) {
                            // A positive or zero value means money is left, a negative one means
                            // overspent. For example, a budget of 1000 with 1200 spent gives -200,
                            // shown with the overspent label as 200 through Math.abs.
                            double left = data.budget.getBudgetMoney() - data.outMoney;
                            // The type is clamped into 0 to 2: -1 becomes 0 and 5 becomes 2, so an
                            // unexpected type cannot index past PERIODS.
                            adapter.add(PERIODS[Math.min(Math.max(data.budget.getType(), 0), 2)] + " " + AmountFormatter.formatMoney(data.budget.getBudgetMoney())
                                    + (left >= 0 ? "  剩余 " : "  超支 ") + AmountFormatter.formatMoney(Math.abs(left)));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // On failure the lines shown before are kept as they were.
                        logger.error("loading the budgets failed", e);
                    }
                }));
    }
}
