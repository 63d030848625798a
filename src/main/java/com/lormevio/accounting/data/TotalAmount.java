/*
 * Holds one income total and one expense total, both fixed at construction.
 */
package com.lormevio.accounting.data;

public class TotalAmount {

    public final double income;
    public final double expense;

    public TotalAmount(double income, double expense) {
        this.income = income;
        this.expense = expense;
    }
}
