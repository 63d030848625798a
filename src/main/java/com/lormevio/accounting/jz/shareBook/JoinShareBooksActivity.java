package com.lormevio.accounting.jz.shareBook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** Joins a share book by its code (PARAM_CODE, from a join link), shown for the user to use. */
public class JoinShareBooksActivity extends BaseActivity {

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
    }
}
