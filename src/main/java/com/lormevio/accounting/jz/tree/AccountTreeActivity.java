/*
 * Shows a screen holding only a toolbar titled for the bookkeeping tree; nothing else is loaded or
 * drawn.
 */
package com.lormevio.accounting.jz.tree;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The bookkeeping tree the user grows by checking in. */
public class AccountTreeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar lookup below needs this layout set first, or findViewById finds no toolbar.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("记账树");
    }
}
