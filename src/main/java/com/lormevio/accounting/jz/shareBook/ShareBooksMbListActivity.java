/*
 * Shows a toolbar-only screen for a share book's members. start puts the book id under
 * EXTRA_BOOK_ID and launches it; getStartIntent alone adds no id.
 */
package com.lormevio.accounting.jz.shareBook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The members of a share book (the current book when none is given). */
public class ShareBooksMbListActivity extends BaseActivity {

    /**
     * Key for the book id; a null booksId is put into the intent as a null extra.
     */
    private static final String EXTRA_BOOK_ID = "PARAM_BOOKS_ID";

    public static void start(Context context, String booksId) {
        context.startActivity(getStartIntent(context).putExtra(EXTRA_BOOK_ID, booksId));
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ShareBooksMbListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("账本成员");
    }
}
