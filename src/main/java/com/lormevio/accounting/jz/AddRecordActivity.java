/*
 * Lets the user enter or change one charge. With a charge id, onCreate loads the charge in the
 * background, fills the form and keeps the charge in editing. save checks the amount, loads the
 * categories of the chosen kind, picks one if needed and writes the charge. When it succeeds, the
 * screen posts the event, notifies listeners, returns the charge and closes.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.event.BooksChangedEvent;
import com.lormevio.accounting.service.DataManager;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Writes a record: the user enters an amount, income or spending and a note, and saves. A new
 * charge goes to the current book today, under the first category of its kind; an existing one
 * (getStartIntent with its id) keeps its book and day. The saved charge is returned as
 * RESULT_ADD_RECORD and announced as a {@link BooksChangedEvent}.
 */
public class AddRecordActivity extends BaseActivity {

    public static final String RESULT_ADD_RECORD = "RESULT_ADD_RECORD";
    private static final String EXTRA_CHARGE_ID = "PARAM_CHARGE_ID";

    /**
     * Null for a new record, and also until the load in onCreate delivers the charge; save treats
     * null as a new record.
     */
    private UserCharge editing;

    /** Edits the charge. */
    public static Intent getStartIntent(Context context, String chargeId) {
        return new Intent(context, AddRecordActivity.class).putExtra(EXTRA_CHARGE_ID, chargeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        String chargeId = getIntent().getStringExtra(EXTRA_CHARGE_ID);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(chargeId == null ? "记一笔" : "编辑记录");
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Without an id the form starts empty and the toolbar shows the new-record title.
        if (chargeId != null) {
            addDisposable(DataManager.getInstance().getChargeService().getCharge(this, chargeId)
                    .compose(JZApp.<UserCharge>workerToMain())
                    .subscribe(new Consumer<UserCharge>() {
                        @Override
                        public void accept(UserCharge charge) {
                            editing = charge;
                            ((EditText) findViewById(R.id.et_money)).setText(String.valueOf(charge.getMoney()));
                            ((EditText) findViewById(R.id.et_memo)).setText(charge.getMemo());
                            // Category type 0 is income; a charge with no category is shown as
                            // spending.
                            boolean income = charge.getUserBillType() != null && charge.getUserBillType().getType() == 0;
                            ((RadioGroup) findViewById(R.id.record_type)).check(income ? R.id.rb_income : R.id.rb_spending);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // Any load error, including a missing charge, shows the not-found
                            // toast and closes the screen.
                            showToast("记录不存在");
                            finish();
                        }
                    }));
        }
    }

    private void save() {
        final double money;
        try {
            // An empty or non-numeric field throws here and is reported as a missing amount.
            money = Double.parseDouble(((EditText) findViewById(R.id.et_money)).getText().toString());
        } catch (NumberFormatException e) {
            showToast("请输入金额");
            return;
        }
        // Zero and negative amounts get the same message as a missing one.
        if (money <= 0) {
            showToast("请输入金额");
            return;
        }
        // Income maps to category type 0 and spending to 1, the same mapping onCreate uses to
        // check the radio button.
        final int type = ((RadioGroup) findViewById(R.id.record_type)).getCheckedRadioButtonId() == R.id.rb_income ? 0 : 1;
        final String memo = ((EditText) findViewById(R.id.et_memo)).getText().toString();
        final String userId = JZApp.requireUser().getUserId();
        // The categories of the chosen kind are loaded first so that one can be picked before the
        // charge is saved; flatMap chains the save onto that load.
        addDisposable(DataManager.getInstance().getBillTypeService().getBillTypes(this, userId, type)
                .flatMap(new Function<List<UserBillType>, SingleSource<UserCharge>>() {
                    @Override
                    public SingleSource<UserCharge> apply(List<UserBillType> billTypes) {
                        UserCharge charge = editing;
                        if (charge == null) {
                            // A new charge gets a random UUID, the current user's getBooksType as
                            // its book, and the current time as its date.
                            charge = new UserCharge(userId, UUID.randomUUID().toString(), JZApp.requireUser().getBooksType());
                            charge.setBillDate(new Date());
                        }
                        // The category is kept if it already has the chosen kind; otherwise the
                        // first one returned for that kind is used. For example, switching an
                        // income record to spending replaces its category with the first spending
                        // category.
                        if (charge.getUserBillType() == null || charge.getUserBillType().getType() != type) {
                            if (billTypes.isEmpty()) {
                                // With no category of that kind the chain fails, and the error
                                // handler shows the save-failed toast.
                                return Single.error(new IllegalStateException("no bill type of type " + type));
                            }
                            charge.setBillId(billTypes.get(0).getBillId());
                            charge.setUserBillType(billTypes.get(0));
                        }
                        charge.setMoney(money);
                        // An empty note is stored as null rather than as an empty string.
                        charge.setMemo(TextUtils.isEmpty(memo) ? null : memo);
                        return DataManager.getInstance().getChargeService().saveCharge(AddRecordActivity.this, charge);
                    }
                })
                .compose(JZApp.<UserCharge>workerToMain())
                .subscribe(new Consumer<UserCharge>() {
                    @Override
                    public void accept(UserCharge charge) {
                        // Event type 0 marks a new charge and 1 an edited one. editing stays null
                        // for a new record because the new charge is never stored in it.
                        JZApp.getAppStatus().post(new BooksChangedEvent(editing == null ? 0 : 1, charge));
                        JZApp.notifyDataChanged();
                        // The caller reads the saved charge from the result under
                        // RESULT_ADD_RECORD.
                        setResult(RESULT_OK, new Intent().putExtra(RESULT_ADD_RECORD, charge));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // On an error the screen stays open, so the user can try saving again.
                        logger.error("saving the record failed", e);
                        showToast("保存失败");
                    }
                }));
    }
}
