package com.lormevio.accounting.data;

import com.lormevio.accounting.db.Budget;

/** A budget with what was spent in its period. */
public class BudgetOutData {

    public final Budget budget;
    public final double outMoney;

    public BudgetOutData(Budget budget, double outMoney) {
        this.budget = budget;
        this.outMoney = outMoney;
    }
}
