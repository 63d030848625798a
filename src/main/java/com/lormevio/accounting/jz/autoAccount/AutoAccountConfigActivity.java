/*
 * Shows a screen with only the shared toolbar layout and a fixed title, and nothing else; no data
 * is loaded or saved here.
 */
package com.lormevio.accounting.jz.autoAccount;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** Charges that repeat by themselves. */
public class AutoAccountConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar layout must be set first, or findViewById below finds no toolbar and the
        // cast call fails.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("周期记账");
    }
}
