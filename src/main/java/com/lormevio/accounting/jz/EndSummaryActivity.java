/*
 * getStartIntent packs a URL and a title into the intent as extras. onCreate sets the shared
 * toolbar layout and shows the title extra as the toolbar's title.
 */
package com.lormevio.accounting.jz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;

/** The year's bill summary page (a web page), under its title. */
public class EndSummaryActivity extends BaseActivity {

    private static final String EXTRA_URL = "PARAM_URL";
    private static final String EXTRA_TITLE = "PARAM_TITLE";

    /**
     * The extras are read back only under these same keys, so callers should start this screen
     * through this method.
     */
    public static Intent getStartIntent(Context context, String url, String title) {
        return new Intent(context, EndSummaryActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
