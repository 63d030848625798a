package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.AccountBook;

/** Edits (mode 1) or copies (mode 2) a personal or share book. */
public class AddBookTypeActivity extends BaseActivity {

    private static final String EXTRA_BOOK_ID = "PARAM_BOOKS_ID";
    private static final String EXTRA_BOOK_NAME = "PARAM_BOOKS_NAME";
    private static final String EXTRA_SHARE = "PARAM_IS_SHARE";
    private static final String EXTRA_PARENT_TYPE = "PARAM_PARENT_TYPE";
    private static final String EXTRA_MODE = "PARAM_MODE";

    public static Intent createIntent(Context context, AccountBook book, boolean isShare, int parentType, int mode) {
        return new Intent(context, AddBookTypeActivity.class).putExtra(EXTRA_BOOK_ID, book.getBooksId())
                .putExtra(EXTRA_BOOK_NAME, book.getName()).putExtra(EXTRA_SHARE, isShare)
                .putExtra(EXTRA_PARENT_TYPE, parentType).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle((getIntent().getIntExtra(EXTRA_MODE, 1) == 2 ? "复制账本：" : "编辑账本：") + getIntent().getStringExtra(EXTRA_BOOK_NAME));
    }
}
