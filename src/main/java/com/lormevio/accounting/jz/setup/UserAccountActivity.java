/*
 * Shows a toolbar-only screen titled for account and security; nothing is loaded or saved.
 */
package com.lormevio.accounting.jz.setup;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The signed-in user's account and security. */
public class UserAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the toolbar layout is set.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("账号与安全");
    }
}
