package com.lormevio.accounting.jz.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.jz.BaseActivity;

/** Moves a book's charges into another book. */
public class MigrateBookActivity extends BaseActivity {

    private static final String EXTRA_BOOK_ID = "PARAM_BOOKS_ID";
    private static final String EXTRA_BOOK_NAME = "PARAM_BOOKS_NAME";

    public static Intent createIntent(Context context, AccountBook book) {
        return new Intent(context, MigrateBookActivity.class).putExtra(EXTRA_BOOK_ID, book.getBooksId())
                .putExtra(EXTRA_BOOK_NAME, book.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("迁移账本：" + getIntent().getStringExtra(EXTRA_BOOK_NAME));
    }
}
