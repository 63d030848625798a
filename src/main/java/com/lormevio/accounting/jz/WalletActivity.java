/*
 * Shows only the shared toolbar layout with the wallet title; getStartIntent is a plain explicit
 * Intent with no extras.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/** The user's wallet. */
public class WalletActivity extends BaseActivity {

    /**
     * Needs no extras; any context can use the result with startActivity.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, WalletActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("我的钱包");
    }
}
