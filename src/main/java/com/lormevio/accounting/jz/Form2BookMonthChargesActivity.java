/*
 * getStartIntent packs the user, the book, the month's start and the type into the intent.
 * onCreate only builds the toolbar title from the month and the type.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A month's income (type 0) or spending (1) of a book. */
public class Form2BookMonthChargesActivity extends BaseActivity {

    private static final String EXTRA_USER = "PARAM_USER_ID";
    private static final String EXTRA_BOOK = "PARAM_BOOKS_ID";
    private static final String EXTRA_MONTH = "PARAM_MONTH";
    private static final String EXTRA_TYPE = "PARAM_TYPE";

    public static Intent getStartIntent(Context context, String userId, String booksId, Date monthStart, int type) {
        // The month start travels as epoch milliseconds, since a long extra is what onCreate reads
        // back.
        return new Intent(context, Form2BookMonthChargesActivity.class).putExtra(EXTRA_USER, userId).putExtra(EXTRA_BOOK, booksId)
                .putExtra(EXTRA_MONTH, monthStart.getTime()).putExtra(EXTRA_TYPE, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        // A missing month extra falls back to 0, the epoch, whose month then depends on the time
        // zone; Locale.US keeps the year and month digits ASCII, as in yyyy-MM. Any type other
        // than 0, not only 1, is titled 支出 (spending).
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(getIntent().getLongExtra(EXTRA_MONTH, 0)));
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(month + (getIntent().getIntExtra(EXTRA_TYPE, 0) == 0 ? " 收入" : " 支出"));
    }
}
