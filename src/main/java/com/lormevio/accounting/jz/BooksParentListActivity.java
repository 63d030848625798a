/*
 * Shows one radio button per book kind and, on save, starts the add of a share book or a personal
 * book, depending on the share extra, with the trimmed name and the checked kind. The kinds come
 * from two resource arrays read side by side, and the checked button's tag carries its parent type
 * into save(). saveBook runs that add on the worker thread and keeps a progress indicator up until
 * it ends. A server refusal or an error keeps the screen open with a toast; otherwise the change
 * is announced and the screen closes.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lormevio.accounting.R;
import com.lormevio.accounting.event.BooksChangedEvent;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.service.DataManager;
import com.lormevio.accounting.service.UserDataService;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * The kinds of book to start a new personal or share book from, and its name. A personal book is written here; a
 * share book is made by the server and kept. Then a {@link BooksChangedEvent} is posted.
 */
public class BooksParentListActivity extends BaseActivity {

    private static final String EXTRA_PARENT_TYPE = "PARAM_PARENT_TYPE";
    private static final String EXTRA_SHARE = "PARAM_IS_SHARE";
    private static final String EXTRA_FROM_GUIDE = "PARAM_FROM_GUIDE";

    /** parentType -1: any kind. */
    public static Intent createIntent(Context context, int parentType, boolean isShare, boolean fromGuide) {
        return new Intent(context, BooksParentListActivity.class).putExtra(EXTRA_PARENT_TYPE, parentType)
                .putExtra(EXTRA_SHARE, isShare).putExtra(EXTRA_FROM_GUIDE, fromGuide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_parent_list);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getBooleanExtra(EXTRA_SHARE, false) ? "新建共享账本" : "新建账本");
        RadioGroup kinds = findViewById(R.id.rg_book_kinds);
        // The two arrays are read by the same index, so the names array needs at least as many
        // entries as the parent types or the loop throws.
        int[] parentTypes = getResources().getIntArray(R.array.booksTypeName_short_parentType);
        String[] names = getResources().getStringArray(R.array.booksTypeName_short);
        int wanted = getIntent().getIntExtra(EXTRA_PARENT_TYPE, -1);
        for (int i = 0; i < parentTypes.length; i++) {
            RadioButton kind = new RadioButton(this);
            // A generated id lets RadioGroup.check select the button; the tag keeps the parent
            // type as an Integer for save() to read back.
            kind.setId(View.generateViewId());
            kind.setTag(parentTypes[i]);
            kind.setText(names[i] + "账本");
            kinds.addView(kind);
            // The first button is checked, then a later button of the wanted type takes over; with
            // -1 or no match the first kind stays checked, e.g. types {1, 3, 5} with 3 wanted end
            // on the second button.
            if (i == 0 || parentTypes[i] == wanted) {
                kinds.check(kind.getId());
            }
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = ((EditText) findViewById(R.id.et_book_name)).getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused too.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入账本名称");
            return;
        }
        RadioGroup kinds = findViewById(R.id.rg_book_kinds);
        // A button is checked in onCreate whenever the kind array has entries, so the checked id
        // finds a button whose tag is the Integer put there.
        int parentType = (Integer) kinds.findViewById(kinds.getCheckedRadioButtonId()).getTag();
        String userId = JZApp.getCurrentUserId();
        Single<?> adding = getIntent().getBooleanExtra(EXTRA_SHARE, false)
                ? DataManager.getInstance().getShareBooksService().addShareBook(this, userId, name, UserDataService.DEFAULT_BOOK_COLOR, parentType)
                : DataManager.getInstance().getBooksTypeService().addBooksType(this, userId, name, UserDataService.DEFAULT_BOOK_COLOR, parentType);
        saveBook(this, adding);
    }

    /** Saves a book on the worker thread: a refusal of the server is shown, else the books changed are told and the screen ends. */
    static void saveBook(final BaseActivity screen, Single<?> saving) {
        screen.showProgress();
        screen.addDisposable(saving.compose(JZApp.workerToMain()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                screen.hideProgress();
                // Only an ApiResponse that reports failure stops here; a result of any other type
                // counts as success.
                if (result instanceof ApiResponse && !((ApiResponse<?>) result).isSuccess()) {
                    screen.showToast(((ApiResponse<?>) result).getDesc());
                    return;
                }
                // The event is posted before finish() so that listening screens reload the books.
                JZApp.getAppStatus().post(new BooksChangedEvent(2, null));
                // notifyDataChanged schedules a server sync two seconds later, and further changes
                // in that time fold into one sync.
                JZApp.notifyDataChanged();
                screen.finish();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                screen.hideProgress();
                screen.logger.error("saving the book failed", e);
                screen.showToast("保存失败，请检查网络");
            }
        }));
    }
}
