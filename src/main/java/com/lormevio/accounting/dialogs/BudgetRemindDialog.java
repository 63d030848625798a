/*
 * A dialog that shows how much of a budget is left or by how much it is overspent. setData fills
 * the message, and the know button only dismisses the dialog.
 */
package com.lormevio.accounting.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.BudgetOutData;
import com.lormevio.accounting.utils.AmountFormatter;

/** Warns that a budget is nearly or wholly spent. */
public class BudgetRemindDialog extends Dialog {

    public BudgetRemindDialog(Activity activity) {
        super(activity, R.style.dialog2);
        setContentView(R.layout.dialog_budget_remind);
        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setData(BudgetOutData data) {
        // Left is the budget minus the amount spent. A budget of 500 with 420 spent leaves 80;
        // with 530 spent, left is -30, shown as 30 overspent. Exactly 0 counts as left.
        double left = data.budget.getBudgetMoney() - data.outMoney;
        ((TextView) findViewById(R.id.budget_remind_msg)).setText(left >= 0
                ? "预算仅剩 " + AmountFormatter.formatMoney(left) + "，请合理消费"
                : "预算已超支 " + AmountFormatter.formatMoney(-left));
    }
}
