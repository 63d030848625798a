package com.lormevio.accounting.jz;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.event.BooksRefreshEvent;
import com.lormevio.accounting.sync.SyncService;

import io.reactivex.functions.Consumer;

/**
 * Waits while the user's data comes from the server (the sync started at sign-in); ends with
 * RESULT_OK when it came, cancelled when the sync failed.
 */
public class SyncLoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("数据加载中…");
        if (SyncService.getSessionId() == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        addDisposable(JZApp.getAppStatus().toObservable(BooksRefreshEvent.class).subscribe(new Consumer<BooksRefreshEvent>() {
            @Override
            public void accept(BooksRefreshEvent event) {
                setResult(event.success ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }));
    }

    @Override
    protected boolean isBackAllowed() {
        return false;
    }
}
