/*
 * Shows a screen holding only a toolbar titled for wish savings; no data is read.
 */
package com.lormevio.accounting.jz.wish;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The user's wishes and their savings. */
public class WishRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar lookup below depends on this layout being set first.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("心愿存钱");
    }
}
