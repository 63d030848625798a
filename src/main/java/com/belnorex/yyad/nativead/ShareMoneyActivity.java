/*
 * Shows a bare screen whose only content is a Toolbar, used as the action bar and carrying the
 * share-money title.
 */
package com.belnorex.yyad.nativead;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Opened from the share-money row. Shows its title.
 */
public class ShareMoneyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = new Toolbar(this);
        setContentView(toolbar);
        setSupportActionBar(toolbar);
        setTitle("天天分钱");
    }
}
