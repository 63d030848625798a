/*
 * Shows a toolbar-only screen for binding a phone number. getStartIntent stores the caller's int
 * under PARAM_FROM, which this class does not read back.
 */
package com.lormevio.accounting.jz.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** Binding a phone number to the account. */
public class BindInputPhoneActivity extends BaseActivity {

    /**
     * Key under which the caller's int travels in the intent.
     */
    private static final String PARAM_FROM = "PARAM_FROM";

    public static Intent getStartIntent(Context context, int from) {
        return new Intent(context, BindInputPhoneActivity.class).putExtra(PARAM_FROM, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("绑定手机");
    }
}
