/*
 * Shows the list screen of VIP purchases as a bare toolbar with a title, opened from elsewhere
 * through newIntent.
 */
package com.lormevio.accounting.jz.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lormevio.accounting.R;
import com.lormevio.accounting.jz.BaseActivity;

/** The user's VIP purchases. */
public class VipRecordActivity extends BaseActivity {

    /**
     * Builds an explicit intent with no extras; callers start it themselves.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, VipRecordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout first so the toolbar lookup below can find its view.
        setContentView(R.layout.view_toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("充值记录");
    }
}
