/*
 * Moves the charges of one book, named by the id and name in the intent, into another book that
 * the user picks. onCreate loads all of the user's books and keeps every one except the source, in
 * the same order, in both the books field and the list adapter, so a tapped row position indexes
 * both. migrate shows a progress indicator and calls the books service with the source and target
 * ids. On success it posts a BooksChangedEvent, notifies that data changed and finishes. On
 * failure it logs the error and shows a toast.
 */
package com.lormevio.accounting.jz.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.BooksItem;
import com.lormevio.accounting.db.AccountBook;
import com.lormevio.accounting.event.BooksChangedEvent;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.DataManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/** Moves a book's charges into another book of the user, chosen from a list; then a {@link BooksChangedEvent} is posted. */
public class MigrateBookActivity extends BaseActivity {

    /**
     * createIntent is the only writer of these keys; it fills both from the book it is given.
     */
    private static final String EXTRA_BOOK_ID = "PARAM_BOOKS_ID";
    private static final String EXTRA_BOOK_NAME = "PARAM_BOOKS_NAME";

    /**
     * Runs parallel to the adapter: entry i is the book whose name is on row i. Both are only ever
     * added to together.
     */
    private final List<AccountBook> books = new ArrayList<>();

    /**
     * book must not be null, since both its id and its name are read here.
     */
    public static Intent createIntent(Context context, AccountBook book) {
        return new Intent(context, MigrateBookActivity.class).putExtra(EXTRA_BOOK_ID, book.getBooksId())
                .putExtra(EXTRA_BOOK_NAME, book.getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migrate_book);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("迁移账本：" + getIntent().getStringExtra(EXTRA_BOOK_NAME));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.book_list);
        list.setAdapter(adapter);
        // The list is empty until the load arrives, so no row can be tapped before books has
        // matching entries.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                migrate(books.get(position));
            }
        });
        addDisposable(DataManager.getInstance().getBooksTypeService().getBooksItems(this, JZApp.getCurrentUserId())
                .compose(JZApp.<List<BooksItem>>workerToMain())
                .subscribe(new Consumer<List<BooksItem>>() {
                    @Override
                    public void accept(List<BooksItem> items) {
                        for (BooksItem item : items) {
                            // The source book is skipped so it cannot be chosen as its own target.
                            // For example, with books A, B and C and source B, the rows are A and
                            // C, and position 1 maps to C.
                            if (!item.book.getBooksId().equals(getIntent().getStringExtra(EXTRA_BOOK_ID))) {
                                books.add(item.book);
                                adapter.add(item.book.getName());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        logger.error("loading the books failed", e);
                    }
                }));
    }

    private void migrate(AccountBook target) {
        // Both callbacks hide the progress indicator, so every outcome dismisses it.
        showProgress();
        addDisposable(DataManager.getInstance().getBooksTypeService().migrateBook(this, JZApp.getCurrentUserId(),
                getIntent().getStringExtra(EXTRA_BOOK_ID), target.getBooksId())
                .compose(JZApp.<Integer>workerToMain())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer moved) {
                        hideProgress();
                        showToast("迁移成功");
                        // Posted before finish() so that listeners can refresh their books right
                        // after the move.
                        JZApp.getAppStatus().post(new BooksChangedEvent(2, null));
                        JZApp.notifyDataChanged();
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        hideProgress();
                        logger.error("moving the charges failed", e);
                        showToast("迁移失败");
                    }
                }));
    }
}
