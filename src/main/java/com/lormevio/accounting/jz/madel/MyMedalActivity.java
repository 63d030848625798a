/*
 * Shows a toolbar-only screen titled for the user's medals; createIntent starts it with no extras.
 */
package com.lormevio.accounting.jz.madel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The user's medals. */
public class MyMedalActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, MyMedalActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the toolbar layout is set, so the title is all the screen shows.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("我的勋章");
    }
}
