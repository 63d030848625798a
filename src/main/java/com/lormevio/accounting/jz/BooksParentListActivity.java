package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/** The kinds of book to start a new personal or share book from. */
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
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getBooleanExtra(EXTRA_SHARE, false) ? "新建共享账本" : "新建账本");
    }
}
