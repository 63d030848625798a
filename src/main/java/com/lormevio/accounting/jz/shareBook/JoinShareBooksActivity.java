/*
 * Sends a join code to the share-book service. On a successful answer it posts a BookSyncEvent
 * with the joined book's id and type 0, then closes the screen. The code field starts with the
 * PARAM_CODE extra when one is given. The join button reads and trims the field, and an empty code
 * is rejected before any request is sent.
 */
package com.lormevio.accounting.jz.shareBook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lormevio.accounting.R;
import com.lormevio.accounting.event.BookSyncEvent;
import com.lormevio.accounting.jz.BaseActivity;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.net.ApiResponse;
import com.lormevio.accounting.net.data.JoinBookResult;
import com.lormevio.accounting.service.DataManager;

import io.reactivex.functions.Consumer;

/**
 * Joins a share book by its code (PARAM_CODE, from a join link, or typed in); the book joined is kept and a
 * {@link BookSyncEvent} (type 0) tells the main screen, which selects it.
 */
public class JoinShareBooksActivity extends BaseActivity {

    /**
     * Public so other screens can pass a code. With no extra, setText(null) leaves the field
     * empty.
     */
    public static final String PARAM_CODE = "PARAM_CODE";

    public static Intent createIntent(Context context) {
        return new Intent(context, JoinShareBooksActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_share_books);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("加入共享账本");
        ((EditText) findViewById(R.id.et_code)).setText(getIntent().getStringExtra(PARAM_CODE));
        findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    private void join() {
        // Trimming makes a code of only spaces count as empty, and a padded code is sent without
        // its outer spaces.
        String code = ((EditText) findViewById(R.id.et_code)).getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入暗号");
            return;
        }
        // Both callbacks hide the progress indicator first, so every outcome dismisses it.
        showProgress();
        addDisposable(DataManager.getInstance().getShareBooksService().joinShareBook(this, JZApp.getCurrentUserId(), code)
                .compose(JZApp.<ApiResponse<JoinBookResult>>workerToMain())
                .subscribe(new Consumer<ApiResponse<JoinBookResult>>() {
                    @Override
                    public void accept(ApiResponse<JoinBookResult> response) {
                        hideProgress();
                        // A reply with isSuccess false shows the server's description and keeps
                        // the screen open for another try.
                        if (!response.isSuccess()) {
                            showToast(response.getDesc());
                            return;
                        }
                        // getResult is read only after the success check, so a failed reply's
                        // result is never touched.
                        JZApp.getAppStatus().post(new BookSyncEvent(response.getResult().getShareBook().getBooksId(), 0));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        hideProgress();
                        logger.error("joining the share book failed", e);
                        // This path covers a request that failed with an error rather than
                        // returning a reply.
                        showToast("加入失败，请检查网络");
                    }
                }));
    }
}
