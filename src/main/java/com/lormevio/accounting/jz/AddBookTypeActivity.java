/*
 * A screen that renames a book or copies it under a new name. createIntent packs the book's id,
 * name, colour, share flag, parent type and mode into the intent. onCreate puts the name up for
 * editing, and save chooses the service call from the mode and share flag. The resulting Single is
 * handed to BooksParentListActivity.saveBook.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.event.BooksChangedEvent;
import com.lormevio.accounting.service.DataManager;

import io.reactivex.Single;

/**
 * Edits (mode 1: renames) or copies (mode 2: a new book of its kind and colour, a share book made by the server) a
 * personal or share book; then a {@link BooksChangedEvent} is posted.
 */
public class AddBookTypeActivity extends BaseActivity {

    /**
     * onCreate and save read these keys back, so createIntent must write each one or those reads
     * fall back to their defaults.
     */
    private static final String EXTRA_BOOK_ID = "PARAM_BOOKS_ID";
    private static final String EXTRA_BOOK_NAME = "PARAM_BOOKS_NAME";
    private static final String EXTRA_BOOK_COLOR = "PARAM_BOOKS_COLOR";
    private static final String EXTRA_SHARE = "PARAM_IS_SHARE";
    private static final String EXTRA_PARENT_TYPE = "PARAM_PARENT_TYPE";
    private static final String EXTRA_MODE = "PARAM_MODE";

    public static Intent createIntent(Context context, AccountBook book, boolean isShare, int parentType, int mode) {
        return new Intent(context, AddBookTypeActivity.class).putExtra(EXTRA_BOOK_ID, book.getBooksId())
                .putExtra(EXTRA_BOOK_NAME, book.getName()).putExtra(EXTRA_BOOK_COLOR, book.getColor()).putExtra(EXTRA_SHARE, isShare)
                .putExtra(EXTRA_PARENT_TYPE, parentType).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book_type);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle((getIntent().getIntExtra(EXTRA_MODE, 1) == 2 ? "复制账本：" : "编辑账本：") + getIntent().getStringExtra(EXTRA_BOOK_NAME));
        ((EditText) findViewById(R.id.et_book_name)).setText(getIntent().getStringExtra(EXTRA_BOOK_NAME));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = ((EditText) findViewById(R.id.et_book_name)).getText().toString().trim();
        // The name is trimmed first, so a name made only of spaces is refused as well.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入账本名称");
            return;
        }
        Intent intent = getIntent();
        String userId = JZApp.getCurrentUserId();
        boolean isShare = intent.getBooleanExtra(EXTRA_SHARE, false);
        String color = intent.getStringExtra(EXTRA_BOOK_COLOR);
        // Parent type falls back to 0 when the extra is missing.
        int parentType = intent.getIntExtra(EXTRA_PARENT_TYPE, 0);
        DataManager data = DataManager.getInstance();
        // Any mode other than 2, including a missing extra (default 1), renames the book with that
        // id in place. Mode 2 creates a new book with the typed name and the original colour and
        // parent type. It goes through the share book service when the share flag is set, and
        // through the book type service otherwise.
        Single<?> saving = intent.getIntExtra(EXTRA_MODE, 1) != 2
                ? data.getBooksTypeService().renameBook(this, userId, intent.getStringExtra(EXTRA_BOOK_ID), isShare, name)
                : isShare ? data.getShareBooksService().addShareBook(this, userId, name, color, parentType)
                : data.getBooksTypeService().addBooksType(this, userId, name, color, parentType);
        BooksParentListActivity.saveBook(this, saving);
    }
}
