/*
 * Shows a toolbar-only screen titled for the app's skins; nothing is loaded here.
 */
package com.lormevio.accounting.jz.skin;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The app's skins. */
public class SkinListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("主题皮肤");
    }
}
