/*
 * Gates a target Intent behind a password screen that runs in one of two modes, picked by a
 * boolean extra. Unlocking compares each entry with the current user's stored password; setting
 * asks for the password twice and then saves it. The target Intent travels as a Parcelable extra,
 * and openTarget starts it only after success, then finishes this screen. Each tap on confirm
 * reads the field and clears it before deciding. The firstEntry field carries setting mode's state
 * from the first tap to the second.
 */
package com.lormevio.accounting.jz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.UserExtra;
import com.lormevio.accounting.service.DataManager;

/**
 * The app's lock. Unlocking (getStartIntent): the target screen opens only after the user's lock
 * password is entered; back leaves the app. Setting (createUnlockIntent): the password entered
 * twice becomes the lock, then the target opens.
 */
public class LockPwdActivity extends BaseActivity {

    private static final String EXTRA_TARGET = "PARAM_TARGET";
    /**
     * When EXTRA_SET is absent, isSetting reads false, so a plain getStartIntent Intent always
     * means unlocking.
     */
    private static final String EXTRA_SET = "PARAM_SET_PWD";
    /**
     * Checked only in setting mode; an unlock attempt of any length goes straight to the
     * comparison.
     */
    private static final int MIN_LENGTH = 4;

    /**
     * Null means the next valid entry is taken as the first one. It is set back to null on a
     * mismatch, so the user starts both entries again.
     */
    private String firstEntry;

    /** Unlocks, then opens the target. */
    public static Intent getStartIntent(Context context, Intent target) {
        return new Intent(context, LockPwdActivity.class).putExtra(EXTRA_TARGET, target);
    }

    /** Sets the lock password, then opens the target. */
    public static Intent createUnlockIntent(Activity activity, Intent target) {
        // Reuses getStartIntent, so both modes carry the target under the same key; only the
        // setting flag differs.
        return getStartIntent(activity, target).putExtra(EXTRA_SET, true);
    }

    private boolean isSetting() {
        // Read from the launching Intent on every call rather than cached, so it always matches
        // the extras this screen was started with.
        return getIntent().getBooleanExtra(EXTRA_SET, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pwd);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(isSetting() ? "设置密码" : "解锁");
        hint(isSetting() ? "请输入新密码" : "请输入密码");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText input = (EditText) findViewById(R.id.et_pwd);
                String password = input.getText().toString();
                // Cleared before any check, so a wrong entry, or the first of two, never stays
                // visible in the field.
                input.setText("");
                if (isSetting()) {
                    setPassword(password);
                } else if (JZApp.requireUser().getUserExtra().matchesGesturePwd(password)) {
                    openTarget();
                } else {
                    hint("密码错误，请重新输入");
                }
            }
        });
    }

    /**
     * Example: "123" only shows the length hint and leaves firstEntry as it was; "1234" is stored
     * as the first entry; "1235" next is a mismatch and clears it; "1234" twice saves and opens
     * the target.
     */
    private void setPassword(String password) {
        if (password.length() < MIN_LENGTH) {
            hint("密码至少" + MIN_LENGTH + "位");
        } else if (firstEntry == null) {
            firstEntry = password;
            hint("请再次输入新密码");
        } else if (!firstEntry.equals(password)) {
            firstEntry = null;
            hint("两次输入不一致，请重新输入");
        } else {
            // Changes the in-memory extra record first, then persists it on a worker with the
            // result observed on main; openTarget runs right away without waiting for the save.
            UserExtra extra = JZApp.requireUser().getUserExtra();
            extra.setGesturePwd(password);
            addDisposable(DataManager.getInstance().getUserExtraService().updateUserExtra(this, extra)
                    .compose(JZApp.<Integer>workerToMain()).subscribe());
            openTarget();
        }
    }

    private void hint(String text) {
        ((TextView) findViewById(R.id.tv_pwd_hint)).setText(text);
    }

    private void openTarget() {
        Intent target = getIntent().getParcelableExtra(EXTRA_TARGET);
        // Without a target, this screen simply finishes.
        if (target != null) {
            startActivity(target);
        }
        // Finishing keeps the lock screen out of the back stack, so back from the target never
        // lands on it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Setting can be left with back. Unlocking instead calls finishAffinity, which finishes
        // this activity and every activity below it in the task with the same affinity, so back
        // never reaches locked content.
        if (isSetting()) {
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }
}
